/*
 * Animator callback that moves a pending icon's progress from a start value by a delta as the
 * animation runs, and asks the icon to redraw on each frame.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;

public final class PendingAppIconAnimatorUpdateListener  implements ValueAnimator.AnimatorUpdateListener {
    final PendingAppIcon icon;
    final int startValue;
    final int delta;

    public PendingAppIconAnimatorUpdateListener(PendingAppIcon icon, int startValue, int delta) {
        this.icon = icon;
        this.startValue = startValue;
        this.delta = delta;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator anim) {
        float animatedFraction = anim.getAnimatedFraction();
        // Uses the animated fraction, so any interpolator shapes the curve. For example, start 20,
        // delta 60 and fraction 0.5 give 50, with the result truncated toward zero.
        this.icon.progress = (int) (this.startValue + (this.delta * animatedFraction));
        this.icon.postInvalidateOnAnimation();
    }
}
