/*
 * Lock screen shown before the hidden apps, accepting either a pattern drawn in the unlock view
 * from PasswordUnlockMediator or a fingerprint through BiometricAuthenticator. Fingerprint
 * requests start from onShow, onHide, a change of the fingerprint preference or a dismissed
 * forget-pattern dialog, all through startFingerprintVerify, and results come back through a
 * weakly held FingerprintCallback. A successful pattern or fingerprint opens the container's
 * content page. When restoreState marked the check as coming from closing hidden apps, it instead
 * asks the launcher for its hide-apps dialog. updateStage sets the pattern view, footer and
 * fingerprint icon for each outcome.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.compat.BiometricAuthenticator;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeNotifier;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherCallback;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.widget.CommonLinearLayout;
import com.miui.home.launcher.widget.LockPatternView;
import com.miui.home.launcher.widget.PasswordUnlockMediator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

import java.lang.ref.WeakReference;

public class HideAppsUnlockContainerView extends RelativeLayout implements HideAppsUnlockLayout {
    private BiometricAuthenticator fingerprintHelper;

    private TextView headerText;

    /**
     * Header text from the inflated layout, kept so restoreState can put it back after showing the
     * close-hide-apps title.
     */
    private CharSequence defaultHeaderText;

    private TextView footerText;

    private CommonLinearLayout unlockView;

    private ImageView fingerIcon;

    /**
     * Set when a fingerprint request starts and cleared by stopFingerprint or a failed request, so
     * startFingerprintVerify never issues a second authenticate call while one is pending.
     */
    private boolean unlockInProgress;

    private HideAppsContainerView container;

    Launcher launcher;

    private CommonDialog unlockDialog;

    private TextView forgetPattern;

    private PasswordUnlockMediator passwordMediator;

    /**
     * True while a pattern is being drawn; it makes interceptTouchEvent and isTouchable return
     * false and keeps onHide from loading the pending count.
     */
    private boolean isTouchLocked = false;

    /**
     * Set by restoreState from the bundle; it chooses where a successful unlock leads and makes
     * the preference observer ignore changes.
     */
    private boolean isFromCloseHideApps = false;

    private Context context;

    /**
     * Set after the account confirms credentials in the forget-pattern flow; the next onShow then
     * skips starting fingerprint once and clears it.
     */
    boolean credentialConfirmed = false;

    /**
     * Registered for the fingerprint-state preference only while attached to a window; on a change
     * it returns to the unlock stage and restarts fingerprint when the apps view is visible and
     * the container is on page 0.
     */
    private PrefChangeNotifier prefObserver = new PrefChangeNotifier(new Handler()) {
        @Override
        public final void onPrefChanged(String prefKey) {
            if (isFromCloseHideApps) {
                return;
            }
            updateStage(Stage.NeedToUnlock);
            if (HideAppsUnlockContainerView.this.launcher.isAppsStateVisible() && container != null) {
                boolean isFirstPage = container.currentPage == 0;
                if (isFirstPage) {
                    startFingerprintVerify();
                }
            }
        }
    };

    /**
     * Receives pattern results from the unlock view; success is routed the same way as
     * FingerprintCallback.onAuthenticated.
     */
    private LauncherCallback unlockCallback = new LauncherCallback() {
        @Override
        public final void onUnlockFailed() {
            updateStage(Stage.NeedToUnlockWrongByPattern);
        }

        @Override
        public final void onPatternEntered(String arg) {
        }

        @Override
        public final void onUnlockSuccess() {
            // The fingerprint request is cancelled first, so a pending fingerprint check ends once
            // the pattern has unlocked.
            stopFingerprint();
            if (isFromCloseHideApps) {
                launcher.showHideAppsDialog();
            } else {
                container.showContentPage();
                AnalyticsEvent.create("Page_View").put("page_name", "hide_app").send();
            }
        }

        @Override
        public final void onSecurityCenterPatternStart() {
        }

        @Override
        public final void onPatternStart() {
            if (!isTouchLocked) {
                isTouchLocked = true;
            }
        }

        @Override
        public final void onPatternEnd() {
            isTouchLocked = false;
        }
    };

    protected enum Stage {
        NeedToUnlock, NeedToUnlockWrongByPattern, NeedToUnlockWrongByFingerPrint
    }

    public HideAppsUnlockContainerView(Context context) {
        this(context, null);
    }

    public HideAppsUnlockContainerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The forget-pattern dialog is built eagerly here; after each dismissal it is dropped and
     * rebuilt on demand by showUnlockDialog.
     */
    public HideAppsUnlockContainerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        fingerprintHelper = BiometricAuthenticator.getInstance(context);
        launcher = Launcher.fromContext(context);
        initUnlockDialog();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("hideapps_lock_use_fingerprint_state", prefObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here pairs with onAttachedToWindow, so a detached view receives no
        // preference callbacks.
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(prefObserver);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every view used by updateStage is looked up here, so updateStage must not run before
        // inflation finishes.
        passwordMediator = (PasswordUnlockMediator) findViewById(R.id.passwordMediator);
        passwordMediator.showUnlockView();
        unlockView = passwordMediator.getUnlockView();
        unlockView.setApplockUnlockCallback(unlockCallback);
        unlockView.setLightMode(true);
        headerText = (TextView) findViewById(R.id.headerText);
        defaultHeaderText = headerText.getText();
        footerText = (TextView) findViewById(R.id.footerText);
        fingerIcon = (ImageView) findViewById(R.id.fingerIcon);
        forgetPattern = (TextView) unlockView.findViewById(R.id.forgetPattern);
        forgetPattern.setOnClickListener((view) -> {
            onUnlockClicked(view);
        });
        updateStage(Stage.NeedToUnlock);
    }

    @Override
    public final void onShow() {
        updateStage(Stage.NeedToUnlock);
        // credentialConfirmed suppresses fingerprint for just this one show after an account reset
        // and is cleared in either case.
        if (canUseFingerprint() && !credentialConfirmed) {
            startFingerprintVerify();
        }
        credentialConfirmed = false;
    }

    @Override
    public final void restoreState(Bundle bundle) {
        // A null bundle leaves the current mode and header unchanged; a bundle without the key
        // falls back to the normal unlock mode.
        if (bundle == null) {
            return;
        }
        isFromCloseHideApps = bundle.getBoolean("is_from_close_hide_apps_verify", false);
        if (isFromCloseHideApps) {
            headerText.setText(R.string.hide_apps_close_hide_apps_icon_title);
        } else {
            headerText.setText(defaultHeaderText);
        }
    }

    @Override
    public final void resetState() {
        updateStage(Stage.NeedToUnlock);
        stopFingerprint();
        footerText.setText("");
    }

    @Override
    public final boolean interceptTouchEvent(MotionEvent motionEvent) {
        // The event itself is not inspected; only the pattern-drawing flag decides.
        return !isTouchLocked;
    }

    @Override
    public final boolean isTouchable() {
        return !isTouchLocked;
    }

    @Override
    public final void onHide() {
        // When fingerprint cannot be used, the fingerprint setting is turned off if hardware,
        // enrolment or availability is missing. The pending count is loaded only on this path, and
        // only outside the close-hide-apps flow and while no pattern is being drawn.
        if (canUseFingerprint()) {
            startFingerprintVerify();
        } else {
            if (!fingerprintHelper.isHardwareDetected()
                    || !fingerprintHelper.hasEnrolledFingerprints()
                    || !LauncherUtils2.isFingerprintAvailable(context)) {
                HideAppsUtils.setFingerprintState(false);
            }
            if (!isFromCloseHideApps && !isTouchLocked) {
                launcher.loadPendingCount();
            }
        }
    }

    @Override
    public final void clearState() {
        // Unlike resetState, this leaves the stage and pattern as they are and only stops
        // fingerprint and empties the footer.
        stopFingerprint();
        footerText.setText("");
    }

    /**
     * The fullest reset: it also dismisses an open forget-pattern dialog and reapplies text colors
     * for the current launcher mode.
     */
    public final void resetToInitial() {
        if (unlockDialog != null && unlockDialog.isShowing()) {
            unlockDialog.dismiss();
        }
        updateStage(Stage.NeedToUnlock);
        stopFingerprint();
        footerText.setText("");
        updateTextColors();
    }

    /**
     * Like updateTextColors, but it also swaps the fingerprint icon for the mode and resets the
     * pattern.
     */
    public final void refreshTheme() {
        if (SystemUtil.isLauncherInDarkMode()) {
            headerText
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90white));
            footerText
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.alpha40white));
            fingerIcon.setImageResource(R.drawable.fingerprint_dark);
        } else {
            headerText
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90black));
            footerText
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.alpha40black));
            fingerIcon.setImageResource(R.drawable.fingerprint_light);
        }
        passwordMediator.resetPattern();
    }

    public void setUp(HideAppsContainerView container) {
        this.container = container;
    }

    // Resets the pattern through the account's credential check when available, else shows the forget-pattern dialog.
    @SensorsDataInstrumented
    private void onUnlockClicked(View view) {
        stopFingerprint();
        if (LauncherUtils2.isAccountVerifySupported() && LauncherUtils2.isAccountVerifyEnabled()) {
            AccountManager accountManager = AccountManager.get(context);
            // Only the first account of this type is used; when there is none, the forget-pattern
            // dialog is shown instead.
            Account[] accountsByType = accountManager.getAccountsByType("com.xiaomi");
            Account account = accountsByType.length > 0 ? accountsByType[0] : null;
            if (account == null) {
                showUnlockDialog();
            } else {
                // Cleared before the request, so only a positive answer from this confirmation
                // sets it.
                credentialConfirmed = false;
                AccountManager.get(launcher).confirmCredentials(
                        account, null, launcher, new AccountManagerCallback<Bundle>() {
                            @Override
                            public final void run(AccountManagerFuture<Bundle> future) {
                                // A cancelled confirmation resumes fingerprint, since it was
                                // stopped at the top of onUnlockClicked.
                                if (future.isCancelled()) {
                                    startFingerprintVerify();
                                    return;
                                }
                                try {
                                    // On a positive result, the launcher restores the hidden-apps
                                    // state with the reset-password flag and fingerprint stays
                                    // stopped; a negative result also leaves fingerprint stopped.
                                    if (future.getResult().getBoolean("booleanResult")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("is_from_reset_password", true);
                                        launcher.restoreHideAppsState(bundle);
                                        credentialConfirmed = true;
                                        stopFingerprint();
                                    }
                                } catch (Exception e) {
                                    // A failure while reading the result also resumes fingerprint.
                                    startFingerprintVerify();
                                }
                            }
                        }, null);
            }
        } else {
            showUnlockDialog();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void updateStage(Stage stage) {
        // Starts as VISIBLE and is lowered to INVISIBLE for the icon when fingerprint is unusable;
        // INVISIBLE keeps the icon's space in the layout.
        int visibility = View.VISIBLE;
        switch (stage) {
            case NeedToUnlock:
                unlockView.clearPattern();
                unlockView.setEnabled(true);
                footerText.setVisibility(View.INVISIBLE);
                // On a device where isFodDevice is true, the icon is GONE whatever the fingerprint
                // state.
                if (SystemUtil.isFodDevice()) {
                    fingerIcon.setVisibility(View.GONE);
                    return;
                }
                ImageView imageView = fingerIcon;
                if (!canUseFingerprint()) {
                    visibility = View.INVISIBLE;
                }
                imageView.setVisibility(visibility);
                return;
            // A wrong pattern disables the pattern view and shakes the footer message; the view
            // stays disabled until a later NeedToUnlock stage enables it.
            case NeedToUnlockWrongByPattern:
                unlockView.onPatternWrong();
                unlockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                unlockView.setEnabled(false);
                footerText.setText(R.string.lockpattern_access_need_to_unlock_wrong_pattern);
                footerText.setVisibility(View.VISIBLE);
                HideAppsUtils.shakeView(footerText);
                return;
            // A wrong fingerprint disables the pattern view the same way but leaves the pattern
            // display mode unchanged.
            case NeedToUnlockWrongByFingerPrint:
                unlockView.setEnabled(false);
                footerText.setVisibility(View.VISIBLE);
                footerText.setText(R.string.lockpattern_access_need_to_unlock_wrong_fingerprint);
                HideAppsUtils.shakeView(footerText);
                return;
            default:
                return;
        }
    }

    @SensorsDataInstrumented
    private void onForgetPasswordClick(View view) {
        // Passes the feedback address, the forget-pattern title and an empty string to
        // LauncherUtils2.sendEmail.
        LauncherUtils2.sendEmail("feedback@launcher.example",
                getResources().getString(R.string.password_forget_pattern_title), "");
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void initUnlockDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(getContext())
                .setTitle(R.string.password_forget_pattern_title).setContent(
                        getResources().getString(
                                R.string.password_forget_pattern_message,
                                "feedback@launcher.example"))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (view) -> {
                    onForgetPasswordClick(view);
                });
        unlockDialog = CommonDialog.create(builder.params);
        // Each dismissal restarts fingerprint and drops the dialog, so showUnlockDialog builds a
        // new one next time.
        unlockDialog.setOnDismissListener((dialog) -> {
            onUnlockDialogDismiss(dialog);
        });
    }

    private void onUnlockDialogDismiss(DialogInterface dialogInterface) {
        startFingerprintVerify();
        unlockDialog = null;
    }

    private void updateTextColors() {
        if (SystemUtil.isLauncherInDarkMode()) {
            headerText.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90white));
            footerText.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha40white));
        } else {
            headerText.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90black));
            footerText.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha40black));
        }
    }

    public final void startFingerprintVerify() {
        if (!unlockInProgress && canUseFingerprint()) {
            unlockInProgress = true;
            try {
                // The callback holds this view only weakly, so a pending request does not keep the
                // view reachable.
                FingerprintCallback callback = new FingerprintCallback(this);
                fingerprintHelper.authenticate(callback);
            } catch (Exception e) {
                unlockInProgress = false;
                e.printStackTrace();
            }
        }
    }

    private boolean canUseFingerprint() {
        // All four checks must pass: hardware, enrolled fingerprints, the hide-apps fingerprint
        // setting and LauncherUtils2.isFingerprintAvailable.
        return fingerprintHelper.isHardwareDetected() && fingerprintHelper.hasEnrolledFingerprints()
                && HideAppsUtils.isFingerprintEnabled() && LauncherUtils2
                .isFingerprintAvailable(context);
    }

    private void showUnlockDialog() {
        // The dismiss listener nulls the dialog, so it is rebuilt here before being shown again.
        if (unlockDialog == null) {
            initUnlockDialog();
        }
        unlockDialog.show();
    }

    public final void stopFingerprint() {
        // Cancels through BiometricAuthenticator even when no request is pending.
        unlockInProgress = false;
        fingerprintHelper.cancelAuthentication();
    }

    /**
     * Bridges BiometricAuthenticator results to the view through a WeakReference; each method does
     * nothing once the view has been collected.
     */
    static final class FingerprintCallback implements FingerprintVerifyCallback {
        private WeakReference<HideAppsUnlockContainerView> viewRef;

        public FingerprintCallback(HideAppsUnlockContainerView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * Mirrors unlockCallback.onUnlockSuccess: it cancels fingerprint, then opens the content
         * page or the launcher's hide-apps dialog.
         */
        @Override
        public void onAuthenticated() {
            HideAppsUnlockContainerView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.stopFingerprint();
            if (view.isFromCloseHideApps) {
                view.launcher.showHideAppsDialog();
            } else {
                view.container.showContentPage();
                AnalyticsEvent.create("Page_View").put("page_name", "hide_app").send();
            }
        }

        /**
         * A rejected finger shows the wrong-fingerprint stage and vibrates; unlockInProgress stays
         * set, so startFingerprintVerify starts no new request until the current one is stopped.
         */
        @Override
        public void onAuthenticationFailed() {
            HideAppsUnlockContainerView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.updateStage(Stage.NeedToUnlockWrongByFingerPrint);
            HideAppsUtils.vibrate(view.getContext());
        }

        /**
         * After a lockout, the footer is forced visible with the fingerprint-unavailable message,
         * and the request is stopped, clearing unlockInProgress.
         */
        @Override
        public void onLockedOut() {
            HideAppsUnlockContainerView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (view.footerText.getVisibility() != View.VISIBLE) {
                view.footerText.setVisibility(View.VISIBLE);
            }
            view.footerText.setText(R.string.lockpattern_fingerprint_no_more_available);
            view.stopFingerprint();
        }

        /**
         * Any error ends the request, so the next startFingerprintVerify can begin a fresh one.
         */
        @Override
        public void onAuthenticationError() {
            HideAppsUnlockContainerView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.stopFingerprint();
        }
    }
}
