/*
 * Drives a full-screen guide dialog that asks the user to accept a privacy notice and turn on
 * quick search. A second, confirming dialog opens when the user acts without ticking the privacy
 * checkbox. All state is static, so one guide is tracked at a time. showGuideDialog stores the
 * callback, guide view and dialog. onGuideDismissed runs from the dialog's dismiss listener: it
 * records the guide as shown, closes any confirmation dialog and clears the guide and callback.
 * Accepting, either by ticking the box or by agreeing in the confirmation dialog, reports
 * onAccepted, turns the quick search switch on and dismisses the guide.
 */
package com.mi.globallauncher.branch;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mi.globallauncher.R;
import com.mi.globallauncher.branch.view.CommonDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Shows the branch search guide dialog and its privacy confirmation dialog.
 */
public final class BranchPrivacyGuideDialog {
    /**
     * Receives the guide's events. Events are only delivered while the static callback is set,
     * which lasts from showGuideDialog until the dismiss listener clears it.
     */
    public interface Callback {
        /** Invoked when guide is dismissed. */
        void onConfirmed();

        /** Invoked when guide is shown. */
        void onShown();

        /** Invoked when user accepted. */
        void onAccepted();

        /** Invoked when user cancelled. */
        void onCancelled();
    }

    /** Dismiss guide & privacy dialog. */
    public static void dismissGuideDialog() {
        // Returns at once when no guide dialog is held, for example on a second call after the
        // first has cleared it.
        if (guideDialog == null) {
            return;
        }
        // Only a showing dialog is dismissed. The reference is released either way.
        if(guideDialog.isShowing()){
            guideDialog.dismiss();
        }
        guideDialog = null;
    }

    public static void showGuideDialog(
            final Activity activity, final boolean isLightMode, final Callback cb) {

        // Default Params give a bottom-gravity dialog with no dim. The common layout that create
        // inflates is replaced below by the guide view.
        guideDialog = CommonDialog.create(
                new CommonDialog.Builder(activity).params);

        // Overwrites any callback left by an earlier guide. Showing again also replaces the stored
        // dialog and guide references.
        callback = cb;

        guide = BranchSearchGuide.inflateGuide(activity);
        guide.bindView(isLightMode, new BranchSearchGuide.GuideListener() {
            @Override
            public void onClose() {
                // callback is still read after the dismissal; it is cleared only inside
                // onGuideDismissed.
                dismissGuideDialog();
                if (callback != null) {
                    callback.onCancelled();
                }
            }

            @Override
            public void onAction() {
                if (guide != null) {
                    // A ticked checkbox accepts at once. Otherwise a bottom confirmation dialog
                    // asks for agreement first.
                    if (guide.privacyCheckBox.isChecked()) {
                        acceptAndEnableQuickSearch();
                    } else{
                        final CheckBox privacyCheckBox = guide.getPrivacyCheckBox();
                        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
                        builder.params.titleRes = R.string.guide_privacy_dialog_title;
                        builder.params.messageRes = R.string.branch_search_guide_privacy;
                        builder.params.dimAmount = 0.6f;
                        builder.params.gravity = Gravity.BOTTOM;
                        builder.params.cancelText = R.string.btn_cancel;
                        // Cancel only closes the confirmation dialog, because CommonDialog
                        // dismisses it after the null listener; the guide stays open.
                        builder.params.cancelListener = null;
                        // -1 makes CommonDialog skip the colour call, so both buttons keep the
                        // layout's own text colour.
                        builder.params.cancelTextColor = -1;
                        builder.params.okTextColor = -1;
                        builder.params.okText = R.string.btn_agree;
                        builder.params.okListener = new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                // Ticking the box keeps the guide's checkbox in step with the
                                // agreement. CommonDialog dismisses this dialog after the listener
                                // returns.
                                privacyCheckBox.setChecked(true);
                                acceptAndEnableQuickSearch();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        };
                        confirmDialog = CommonDialog.create(builder.params);
                        confirmDialog.show();

                        // contentView is the common_dialog layout inflated by create, so
                        // txt_content exists. LinkMovementMethod makes the links in the message
                        // tappable.
                        TextView contentTextView = (TextView) confirmDialog.contentView.findViewById(R.id.txt_content);
                        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

                        BranchSearchGuide.setTextLinkOpenWithWebView(activity, contentTextView, isLightMode);
                    }
                }
            }
        });
        // Links in the guide's own privacy text get the same web-view handling as the confirmation
        // message.
        BranchSearchGuide.setTextLinkOpenWithWebView(activity, guide.getPrivacyTextView(), isLightMode);
        // Replaces the common layout that create installed with the guide view.
        guideDialog.setContentView(guide);
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onGuideDismissed(dialog);
            }
        });
        // In light mode this asks for dark status-bar icons, and from API 26 (O), where the flag
        // exists, dark navigation-bar icons too. Below API 23 (M) no system UI flags are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isLightMode) {
                guideDialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                guideDialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isLightMode) {
                guideDialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            } else {
                guideDialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
        }
        // Size and full-screen flags come after show. The first show runs CommonDialog.onCreate,
        // which sets width to match parent and height to wrap content, and setting the size
        // afterwards makes the guide fill the screen.
        guideDialog.show();
        guideDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        guideDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (callback != null) {
            callback.onShown();
        }
    }

    /**
     * Callback when our guide dialog dismissed.
     */
    private static void onGuideDismissed(DialogInterface dialogInterface) {
        // Recording happens once per shown guide, because guide is cleared right after.
        if (guide != null) {
            BranchSearchGuide.recordGuideShown();
            guide = null;
        }

        // A confirmation dialog still open over the guide is closed with it.
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }

        if (callback != null) {
            callback.onConfirmed();
            // Clearing callback stops later events from reaching a caller whose guide is gone.
            callback = null;
        }
    }

    /**
     * Toggle on quick search switch & dismiss guide.
     */
    static void acceptAndEnableQuickSearch() {
        // onAccepted is reported before the switch is turned on and the guide dismissed.
        if (callback != null) {
            callback.onAccepted();
        }
        BranchSearchManager.sInstance.setQuickSearchSwitchOn(true);
        BranchPrivacyGuideDialog.dismissGuideDialog();
    }

    /**
     * Set by showGuideDialog and cleared in onGuideDismissed. Every event is dropped while it is
     * null.
     */
    static Callback callback;
    /**
     * The guide view being shown. onAction does nothing once it is null.
     */
    static BranchSearchGuide guide;
    private static CommonDialog guideDialog;
    /**
     * The privacy confirmation dialog, if one was opened. It is closed and cleared when the guide
     * is dismissed.
     */
    private static CommonDialog confirmDialog;
}
