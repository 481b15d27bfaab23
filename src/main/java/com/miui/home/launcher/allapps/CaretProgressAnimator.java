/*
 * Animates a caret drawable's caretProgress property toward a target with a fast-out-slow-in
 * interpolator and a duration from resources. getTargetProgress gives 0.5 when the caret should be
 * centered, otherwise 0.015 when caretEnabled is set, else 0. setProgress retargets the one
 * animator, skipping calls that repeat the last target.
 */
package com.miui.home.launcher.allapps;

import android.animation.ObjectAnimator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.pageindicators.CaretDrawable;

public final class CaretProgressAnimator {
    boolean caretEnabled;
    CaretDrawable caretDrawable;
    private ObjectAnimator animator;
    float progress;
    private Launcher launcher;

    public CaretProgressAnimator(CaretDrawable caretDrawable, Launcher launcher) {
        this.launcher = launcher;
        this.caretDrawable = caretDrawable;
        long duration = launcher.getResources().getInteger(R.integer.config_caretAnimationDuration);
        Interpolator loadInterpolator = AnimationUtils.loadInterpolator(launcher, android.R.interpolator.fast_out_slow_in);
        // With a single value, the animator reads its start value from the drawable each time it
        // starts, so a retarget continues from the current caret position.
        this.animator = ObjectAnimator.ofFloat(this.caretDrawable, "caretProgress", new float[]{0.0f});
        this.animator.setDuration(duration);
        this.animator.setInterpolator(loadInterpolator);
    }

    final float getTargetProgress() {
        if (LauncherUtils2.shouldCenterCaret()) {
            return 0.5f;
        }
        return this.caretEnabled ? 0.015f : 0.0f;
    }

    final void setProgress(float targetProgress) {
        // Compares against the last requested target rather than the animated value, so repeated
        // calls with the same target never restart the animation.
        if (Float.compare(this.progress, targetProgress) == 0) {
            return;
        }
        if (this.animator.isRunning()) {
            this.animator.cancel();
        }
        this.progress = targetProgress;
        this.animator.setFloatValues(new float[]{targetProgress});
        this.animator.start();
    }
}
