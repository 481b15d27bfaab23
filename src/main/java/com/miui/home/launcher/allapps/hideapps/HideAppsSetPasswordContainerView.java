/*
 * Runs the screen where the user sets a pattern password for hidden apps: draw it once, draw it
 * again to confirm, then save it. Pattern input arrives through patternListener, which moves a
 * Stage value forward. updateStage turns each Stage into header text, footer button state and
 * input state on unlockView. Footer clicks in onClick either restart the flow or hash and store
 * the confirmed password. After that, resetState opens the hidden apps only if a password was
 * saved here. onFinishInflate must run first, because every other method uses the views it looks
 * up.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.animate.Interpolators;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherCallback;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.PasswordHashUtils;
import com.miui.home.launcher.widget.CommonLinearLayout;
import com.miui.home.launcher.widget.LinearLayoutWithDefaultTouchRecepient;
import com.miui.home.launcher.widget.LockPatternView;
import com.miui.home.launcher.widget.PasswordUnlockMediator;
import com.miui.home.launcher.widget.TypefaceIconSwitcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Besides its own buttons, the view is driven from outside through the HideAppsUnlockLayout hooks:
 * restoreState, onShow, onHide, clearState and resetState.
 */
public class HideAppsSetPasswordContainerView extends LinearLayoutWithDefaultTouchRecepient
        implements View.OnClickListener, HideAppsUnlockLayout {

    /**
     * Each step of the set-and-confirm flow, with its header text, footer button modes and whether
     * pattern input is accepted. Enum constants are shared by the whole process, so the setters
     * below change that step for every instance of this view.
     */
    protected enum Stage {

        Introduction(R.string.lockpattern_recording_intro_header, LeftButtonMode.Gone,
                RightButtonMode.Gone, true),
        ChoiceTooShort(R.plurals.lockpattern_recording_incorrect_too_short, LeftButtonMode.Gone,
                RightButtonMode.Gone, true),
        FirstChoiceValid(R.string.lockpattern_pattern_entered_header, LeftButtonMode.Gone,
                RightButtonMode.Gone, false),
        NeedToConfirm(R.string.lockpattern_need_to_confirm, LeftButtonMode.Retry,
                RightButtonMode.ConfirmDisabled, true),
        ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, LeftButtonMode.Retry,
                RightButtonMode.ConfirmDisabled, true),
        ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, LeftButtonMode.Retry,
                RightButtonMode.Confirm, false);
        int headerMessage;
        LeftButtonMode leftMode;
        RightButtonMode rightMode;
        /**
         * Every constant sets this to -1, and updateStage never reads it.
         */
        final int footerMessage;
        final boolean patternEnabled;

        Stage(int i,
              LeftButtonMode leftMode,
              RightButtonMode rightMode,
              boolean patternEnabled) {
            headerMessage = i;
            this.leftMode = leftMode;
            this.rightMode = rightMode;
            footerMessage = -1;
            this.patternEnabled = patternEnabled;
        }

        /**
         * The change is written into the shared enum constant, so it stays in place until it is
         * set again.
         */
        public final void setHeaderMessage(int headerMessage) {
            this.headerMessage = headerMessage;
        }

        public final void setLeftMode(LeftButtonMode leftMode) {
            this.leftMode = leftMode;
        }

        public final void setRightMode(RightButtonMode rightMode) {
            this.rightMode = rightMode;
        }
    }

    /**
     * This is a mutable static, so changing it affects every instance. With 4, a three-character
     * pattern goes to ChoiceTooShort and a four-character one is accepted.
     */
    public static int minPasswordLength = 4;
    private Launcher launcher;
    /**
     * Holds the raw first entry from its acceptance until Confirm hashes it for storage. Retry
     * clears it, but onShow does not.
     */
    private String password;
    private Stage stage = Stage.Introduction;
    private Context context;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private boolean isFromResetPassword = false;
    private View titleBar;
    private TextSwitcher titleSwitcher;
    private TypefaceIconSwitcher leftButtonSwitcher;
    private TypefaceIconSwitcher rightButtonSwitcher;
    private TextView headerView;
    private TextView describeView;
    private PasswordUnlockMediator passwordMediator;
    private CommonLinearLayout unlockView;
    /**
     * Set only by the Confirm branch of onClick. resetState reads it so that hidden apps open only
     * after a save made on this screen.
     */
    private boolean passwordSaved = false;
    private TextView leftFooterButton;
    private TextView rightFooterButton;
    /**
     * Receives pattern events from unlockView once onFinishInflate has registered it. Only two
     * callbacks do any work.
     */
    private LauncherCallback patternListener = new LauncherCallback() {

        @Override
        public void onUnlockSuccess() {

        }

        @Override
        public void onUnlockFailed() {

        }

        @Override
        public void onSecurityCenterPatternStart() {
            // The footer buttons stay disabled until the next updateStage, which resets enabled
            // only on buttons whose mode is not Gone.
            headerView.setText(R.string.lockpattern_recording_inprogress);
            leftFooterButton.setEnabled(false);
            rightFooterButton.setEnabled(false);
        }

        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternEnd() {

        }

        @Override
        public void onPatternEntered(String pattern) {
            // In the confirm stages, the second entry is compared as a plain string with the
            // stored first entry. A match unlocks Confirm, and any mismatch keeps asking.
            if (stage == Stage.NeedToConfirm
                    || stage == Stage.ConfirmWrong) {
                // These stages can only be reached after a valid first entry has set password, so
                // null here means the order of steps was broken.
                if (password == null) {
                    throw new IllegalStateException(
                            "null chose pattern in stage 'need to confirm");
                }
                if (password.equals(pattern)) {
                    updateStage(Stage.ChoiceConfirmed);
                } else {
                    updateStage(Stage.ConfirmWrong);
                }
            } else if (stage == Stage.Introduction
                    || stage == Stage.ChoiceTooShort) {
                // An empty entry leaves the stage unchanged. Entries made in FirstChoiceValid or
                // ChoiceConfirmed fall through both branches and are ignored.
                if (!TextUtils.isEmpty(pattern)) {
                    if (pattern.length() < minPasswordLength) {
                        updateStage(Stage.ChoiceTooShort);
                    } else {
                        password = pattern;
                        updateStage(Stage.FirstChoiceValid);
                    }
                }
            }
        }
    };

    public HideAppsSetPasswordContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        launcher = Launcher.fromContext(context);
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_enter);
        enterAnimation.setInterpolator(new Interpolators.EaseOutCubic());
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_exit);
        // When the exit animation finishes, the view hides itself with GONE.
        exitAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
            }
        });
    }

    private void startConfirmation() {
        updateStage(Stage.NeedToConfirm);
    }

    /**
     * Both base-layout hooks return false here.
     */
    @Override
    public boolean interceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean isTouchable() {
        return false;
    }

    public HideAppsSetPasswordContainerView(Context context) {
        this (context, null);
    }

    @SensorsDataInstrumented
    private void handleTitleBarClick(View v) {
        // The left title button is wired to this in onFinishInflate. It leaves the screen through
        // the launcher placeholder's hide animation, whether or not a password was saved.
        launcher.hideAppsPlaceHolder.startHideAnimation();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private View createRightButtonView() {
        // Each call inflates a new view with no parent, so the switcher that calls its factory
        // owns each child it creates.
        return LayoutInflater.from(context).inflate(R.layout.hide_apps_title_bar_btn, null);
    }

    private View createLeftButtonView() {
        return LayoutInflater.from(context).inflate(R.layout.hide_apps_title_bar_btn, null);
    }

    private View createTitleView() {
        return LayoutInflater.from(context).inflate(R.layout.hide_apps_tittle_bar_title_content, null);
    }

    @Override
    public void restoreState(Bundle data) {
        // A null bundle leaves isFromResetPassword as it was. titleSwitcher must already be set by
        // onFinishInflate.
        if (data == null) return;
        isFromResetPassword = data.getBoolean("is_from_reset_password", false);
        if (isFromResetPassword) {
            titleSwitcher.setText(getResources().getString(R.string.hide_apps_reset_password_title));
        }
    }

    @Override
    public void onShow() {
        // This always restarts at Introduction. Any earlier first entry stays in password until a
        // new valid entry replaces it.
        updateStage(Stage.Introduction);
    }

    @Override
    public void clearState() {
        // If no password is stored, the fingerprint state is switched off so that it cannot stay
        // on without one.
        if (!HideAppsUtils.hasPassword()) {
            HideAppsUtils.setFingerprintState(false);
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void resetState() {
        // Only continue into the hidden apps once a password has been stored
        if (!HideAppsUtils.hasPassword() || !passwordSaved) {
            return;
        }
        AllAppsContainerView allAppsContainerView = launcher.allAppsContainer;
        // hideViewActive is read again after show, so refreshPage runs only if the flag is true at
        // that point.
        if (!allAppsContainerView.hideViewActive) {
            allAppsContainerView.hideAppsController.show(false);
        }
        if (allAppsContainerView.hideViewActive){
            allAppsContainerView.hideAppsContainerView.refreshPage();
        }
    }

    protected void updateStage(Stage stage) {
        this.stage = stage;
        // The plural header is picked and formatted with the fixed count 4 in both places,
        // whatever minPasswordLength is set to.
        if (stage == Stage.ChoiceTooShort) {
            headerView.setText(getResources().getQuantityString(
                    stage.headerMessage,
                    4,
                    4));
        } else {
            headerView.setText(stage.headerMessage);
        }

        // Gone uses INVISIBLE rather than GONE, so the button keeps its space in the footer and
        // the layout does not shift. The button's text and enabled state are left untouched in
        // that case.
        if (stage.leftMode == LeftButtonMode.Gone) {
            leftFooterButton.setVisibility(View.INVISIBLE);
        } else {
            leftFooterButton.setVisibility(View.VISIBLE);
            leftFooterButton.setText(stage.leftMode.text);
            leftFooterButton.setEnabled(stage.leftMode.enabled);
        }

        if (stage.rightMode == RightButtonMode.Gone) {
            rightFooterButton.setVisibility(View.INVISIBLE);
        } else {
            rightFooterButton.setVisibility(View.VISIBLE);
            rightFooterButton.setText(stage.rightMode.text);
            rightFooterButton.setEnabled(stage.rightMode.enabled);
        }

        // Input follows the stage's patternEnabled flag. FirstChoiceValid and ChoiceConfirmed
        // switch it off, so no entry is taken while the screen waits or while a confirmed pattern
        // is shown.
        if (stage.patternEnabled) {
            unlockView.enableInput();
        } else {
            unlockView.disableInput();
        }

        // Correct is set as the default here, and the switch below changes it to Wrong for the two
        // error stages.
        unlockView.setDisplayMode(LockPatternView.DisplayMode.Correct);

        switch (stage) {
            case Introduction:
                unlockView.clearPattern();
                break;
            case ChoiceTooShort:
                // The rejected pattern is shown in Wrong mode and cleared through postClearPattern
                // rather than with an immediate clearPattern.
                unlockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                unlockView.postClearPattern();
                break;
            case FirstChoiceValid:
                // The step to NeedToConfirm is posted with a 500 ms delay on unlockView. Input
                // stays disabled during that time because FirstChoiceValid has patternEnabled
                // false.
                unlockView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startConfirmation();
                    }
                }, 500L);
                unlockView.clearPattern();
                break;
            case NeedToConfirm:
                unlockView.clearPattern();
                unlockView.enableInput();
                break;
            case ConfirmWrong:
                unlockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                unlockView.postClearPattern();
                break;
            case ChoiceConfirmed:
                unlockView.disableInput();
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both footer buttons share this handler, and the branch is chosen by comparing v with
        // each button.
        if (v == leftFooterButton) {
            if (stage.leftMode == LeftButtonMode.Retry) {
                // Retry throws away the first entry and sends the user back to draw a new one from
                // the beginning.
                password = null;
                unlockView.clearPattern();
                updateStage(Stage.Introduction);
            } else {
                IllegalStateException e = new IllegalStateException("left footer button pressed , but stage of " +
                        stage + " doesn't make sense");
                // The click is tracked before each throw, because the exception skips the tracking
                // call at the end of the method.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                throw e;
            }
        } else if (v == rightFooterButton) {
            // No Stage constant is declared with Continue, so this branch runs only if a stage's
            // right mode has been changed through setRightMode.
            if (stage.rightMode == RightButtonMode.Continue) {
                if (stage != Stage.FirstChoiceValid) {
                    IllegalStateException e = new IllegalStateException("expected ui stage "+ Stage.ChoiceConfirmed
                            +" when button is " + RightButtonMode.Continue);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    throw e;
                }
                updateStage(Stage.NeedToConfirm);
            } else if (stage.rightMode == RightButtonMode.Confirm) {
                if (stage != Stage.ChoiceConfirmed) {
                    IllegalStateException e = new IllegalStateException("expected ui stage "+ Stage.ChoiceConfirmed
                            +" when button is " + RightButtonMode.Confirm);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    throw e;
                }
                // An empty password at this point restarts the flow with a warning in the log and
                // does not store anything.
                if (TextUtils.isEmpty(password)) {
                    updateStage(Stage.Introduction);
                    Log.w("HASetPwdContainerView", "password is null");
                } else {
                    try {
                        // Only the hash of the password is stored. If hashing throws, nothing is
                        // saved and passwordSaved becomes false.
                        HideAppsUtils.savePassword(PasswordHashUtils.hash(password));
                        passwordSaved = true;
                    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                        passwordSaved = false;
                    }
                    // The toast and the change event appear only in the reset flow. The analytics
                    // event is sent only when the save succeeded, while the toast reports either
                    // result.
                    if (isFromResetPassword) {
                        if (passwordSaved){
                            AnalyticsEvent.create("Hide_Apps_Change").send();
                        }
                        int resId = passwordSaved ? R.string.hide_apps_reset_pwd_success : R.string.hide_apps_reset_pwd_failed;
                        LauncherUtils2.showToast(getContext(), resId, Toast.LENGTH_SHORT);
                    }
                    // The screen is left whether the save succeeded or failed.
                    launcher.hideAppsPlaceHolder.startHideAnimation();
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleBar = findViewById(R.id.hide_apps_title_bar);
        titleSwitcher = (TextSwitcher) findViewById(R.id.tv_title);
        leftButtonSwitcher = (TypefaceIconSwitcher) findViewById(R.id.btn_left);
        rightButtonSwitcher = (TypefaceIconSwitcher) findViewById(R.id.btn_right);
        // Each switcher gets its factory before any setText or setPattern call, because a switcher
        // builds its children from the factory.
        titleSwitcher.setFactory(() -> createTitleView());
        leftButtonSwitcher.setFactory(() -> createLeftButtonView());
        rightButtonSwitcher.setFactory(() -> createRightButtonView());
        titleSwitcher.setText(getResources().getString(R.string.hide_apps_setting_password_view_title));
        leftButtonSwitcher.setVisibility(View.VISIBLE);
        // The left title button shows the quit pattern and, when clicked, leaves the screen
        // through handleTitleBarClick.
        leftButtonSwitcher.setPattern(R.integer.quit);
        leftButtonSwitcher.setOnClickListener(view -> handleTitleBarClick(view));
        headerView = (TextView) findViewById(R.id.hide_apps_unlock_title);
        describeView = (TextView) findViewById(R.id.hide_apps_unlock_describe);
        passwordMediator = (PasswordUnlockMediator) findViewById(R.id.passwordMediator);
        // The unlock view must be shown before it is fetched, because both the footer buttons and
        // the pattern callback are looked up on it.
        passwordMediator.showUnlockView();
        unlockView = passwordMediator.getUnlockView();
        unlockView.setApplockUnlockCallback(patternListener);
        unlockView.setLightMode(true);
        leftFooterButton = (TextView) unlockView.findViewById(R.id.footerLeftButton);
        rightFooterButton = (TextView) unlockView.findViewById(R.id.footerRightButton);
        leftFooterButton.setOnClickListener(this);
        rightFooterButton.setOnClickListener(this);
        // Once every view is bound, this applies the starting stage so that the header, buttons
        // and input match Introduction.
        updateStage(Stage.Introduction);
    }

    /**
     * Each mode pairs a label resource with an enabled flag. Gone's -1 label is never applied,
     * because updateStage hides the button instead.
     */
    enum LeftButtonMode {
        Cancel(android.R.string.cancel, true),
        CancelDisable(android.R.string.cancel, false),
        Retry(R.string.lockpattern_retry_button_text, true),
        RetryDisabled(R.string.lockpattern_retry_button_text, false),
        Gone(-1, false);

        final int text;
        final boolean enabled;

        LeftButtonMode(int text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }
    }

    /**
     * These modes use the same label-and-flag pairing as LeftButtonMode. setText changes a shared
     * constant, so the new label applies everywhere that mode is used.
     */
    enum RightButtonMode {
        Continue(R.string.lockpattern_continue_button_text, true),
        ContinueDisabled(R.string.lockpattern_continue_button_text, false),
        Confirm(R.string.lockpattern_confirm_button_text, true),
        ConfirmDisabled(R.string.lockpattern_confirm_button_text, false),
        Ok(android.R.string.ok, true),
        Gone(-1, false);

        private int text;
        private boolean enabled;

        RightButtonMode(int text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }

        public final void setText(int text) {
            this.text = text;
        }
    }
}
