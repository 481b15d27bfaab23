/*
 * Holds the state of one all-apps animation: start and end values and offsets, timing, a frame
 * counter, a paint and a running flag. The constructor marks the animator running and records the
 * start time. stop clears the flag and calls the listener's onEnd if a listener is set.
 */
package com.miui.home.launcher.allapps.effect;

import android.graphics.Paint;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.mi.android.globallaunches.commonlib.util.ColorUtils;

public final class AllAppsAnimator {
    public final int startOffset;
    public final int endOffset;
    public float startValue;
    public Listener listener;
    public Paint paint;
    public boolean running;
    public float endValue;
    public long startTime;//ms
    public int duration = 200;
    public int paintColor;
    public int frame;
    public Interpolator interpolator;

    public AllAppsAnimator(float startValue, float endValue, int startOffset, int endOffset, int color) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.running = true;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // The paint color is the given color passed through applyAlpha with a factor of 0.2.
        this.paintColor = ColorUtils.applyAlpha(color, 0.2f);
        this.frame = 0;
        // The start time comes from the animation clock, so elapsed time should be measured with
        // AnimationUtils.currentAnimationTimeMillis too.
        startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public final void stop() {
        running = false;
        if (listener != null) {
            listener.onEnd();
        }
    }

    public interface Listener {
        void onStart();

        void onUpdate(float pro);

        void onCancel();

        void onEnd();
    }
}
