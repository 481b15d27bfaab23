/*
 * A pattern-lock screen that wraps a LockPatternView and reports pattern events to a
 * LauncherCallback. In security-center mode it hands the encoded pattern to the callback.
 * Otherwise it hashes the pattern, compares it with the stored hidden-apps password, and reports
 * success or failure. postClearPattern wipes the pattern two seconds later, unless a new pattern
 * starts or the pattern is cleared first. The callback must be set before the user draws, because
 * every listener method calls it.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.compat.PatternEncoder;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherCallback;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.PasswordHashUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import miui.securitycenter.applicationlock.MiuiLockPatternUtilsWrapper;

public class PatternPasswordUnlock extends CommonLinearLayout {
    private Context context;
    private LauncherCallback applockCallback;
    private LockPatternView lockPatternView;
    private boolean securityCenter;
    /**
     * Clears the drawn pattern when it fires; postClearPattern posts it.
     */
    private Runnable resetRunnable;

    @Override
    public void setDisplayMode(LockPatternView.DisplayMode displayMode) {
        this.lockPatternView.setDisplayMode(displayMode);
    }

    public PatternPasswordUnlock(Context context, boolean securityCenter) {
        super(context);
        resetRunnable = () -> onResetTimeout();
        this.securityCenter = securityCenter;
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // Security-center mode has its own layout, and both layouts must contain a LockPatternView
        // with id lockPattern.
        if (this.securityCenter) {
            View.inflate(this.context, R.layout.hideappslock_pattern_password_securitycenter, this);
        } else {
            View.inflate(this.context, R.layout.hideappslock_pattern_password, this);
        }
        this.lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        // Outside security-center mode, devices for which isFodDevice is true get a dp96 bottom
        // margin under the pattern grid.
        if (!this.securityCenter && SystemUtil.isFodDevice()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.lockPatternView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp96));
            this.lockPatternView.setLayoutParams(layoutParams);
        }
        // On a MIUI system, vibration follows the system lock-pattern setting; on other systems it
        // is always on.
        this.lockPatternView.setTactileFeedbackEnabled(LauncherUtils2.isMiuiSystem() ? new MiuiLockPatternUtilsWrapper(this.context).isTactileFeedbackEnabled() : true);
        this.lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public final void onPatternDetected(List<LockPatternView.Cell> cellList) {
                applockCallback.onPatternEnd();
                // Security-center mode leaves checking to the callback, so onUnlockSuccess and
                // onUnlockFailed are not called here.
                if (securityCenter) {
                    applockCallback.onPatternEntered(PatternEncoder.getInstance().patternToString(cellList));
                    return;
                }
                String pattern = PatternEncoder.getInstance().patternToString(cellList);
                Boolean res = false;
                // An encoded pattern shorter than three characters gets neither success nor
                // failure, only the earlier onPatternEnd.
                if (pattern.length() >= 3) {
                    try {
                        res = PasswordHashUtils.hash(pattern).equals(HideAppsUtils.getPassword());
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (res) {
                        applockCallback.onUnlockSuccess();
                    } else {
                        applockCallback.onUnlockFailed();
                    }
                }
            }

            @Override
            public final void onPatternStart() {
                // Cancels a clear still pending from the last attempt so it cannot wipe the
                // pattern being drawn.
                lockPatternView.removeCallbacks(resetRunnable);
                applockCallback.onPatternStart();
                if (securityCenter) {
                    applockCallback.onSecurityCenterPatternStart();
                }
            }

            @Override
            public final void onPatternCleared() {
                applockCallback.onPatternEnd();
                lockPatternView.removeCallbacks(resetRunnable);
            }
        });
        setFocusableInTouchMode(true);
    }

    public final void refreshPatternView() {
        this.lockPatternView.refresh(Boolean.valueOf(this.securityCenter));
    }

    private void onResetTimeout() {
        this.lockPatternView.clearPattern();
    }

    /**
     * A null callback is ignored, so any earlier one stays in place.
     */
    @Override
    public void setApplockUnlockCallback(LauncherCallback launcherCallback) {
        if (launcherCallback != null) {
            this.applockCallback = launcherCallback;
        }
    }

    public void setDistancePoints(int horizontal, int vertical) {
        this.lockPatternView.setDistancePoints(horizontal, vertical);
    }

    @Override
    public void setLightMode(boolean lightMode) {
        this.lockPatternView.setLightMode(lightMode);
    }

    public void setAppPage(boolean appPage) {
        this.lockPatternView.setAppPage(appPage);
    }

    @Override
    public final void disableInput() {
        // Sets the field on the view directly, and enableInput sets it back.
        this.lockPatternView.inputDisabled = true;
    }

    @Override
    public final void clearPattern() {
        this.lockPatternView.clearPattern();
    }

    @Override
    public final void enableInput() {
        this.lockPatternView.inputDisabled = false;
    }

    @Override
    public final void postClearPattern() {
        // Cancelling first keeps only one clear pending, so repeated calls restart the 2000 ms
        // wait instead of stacking.
        this.lockPatternView.removeCallbacks(this.resetRunnable);
        this.lockPatternView.postDelayed(this.resetRunnable, 2000);
    }

    @Override
    public final void onPatternWrong() {
        // A wrong pattern vibrates and stays on screen, marked wrong, until the delayed clear.
        HideAppsUtils.vibrate(this.context);
        postClearPattern();
    }

}
