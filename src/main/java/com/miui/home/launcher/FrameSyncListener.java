/*
 * Holds a value animator near its start until frames are drawn, using a static frame counter,
 * frameTime, and a static flag, syncEnabled. On the first update it records the counter and the
 * wall time. While no frame has passed within one second it invalidates the root view and pins
 * play time at 0; after exactly one frame, and more than 16 ms in, it jumps once to 16 ms. After
 * more frames it removes itself on the view's next post. isUpdating stops re-entry, since
 * setCurrentPlayTime fires update listeners again.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public final class FrameSyncListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
    private static long frameTime;
    private static boolean syncEnabled;
    private View view;
    private long firstUpdateMillis;
    private boolean hasAdjusted;
    private boolean isUpdating;
    private long startTime;

    public FrameSyncListener(ValueAnimator valueAnimator, View view) {
        this.firstUpdateMillis = -1L;
        this.view = view;
        valueAnimator.addUpdateListener(this);
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        ValueAnimator valueAnimator = (ValueAnimator)animator;
        valueAnimator.addUpdateListener(this);
        this.onAnimationUpdate(valueAnimator);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        long now = System.currentTimeMillis();
        if (firstUpdateMillis == -1L) {
            this.startTime = frameTime;
            this.firstUpdateMillis = now;
        }
        // Runs only while sync is enabled and the animation has not reached its duration.
        if (!this.isUpdating && syncEnabled && valueAnimator.getCurrentPlayTime() < valueAnimator.getDuration()) {
            this.isUpdating = true;
            long framesElapsed = frameTime - this.startTime;
            if (framesElapsed == 0L && now < this.firstUpdateMillis + 1000L) {
                this.view.getRootView().invalidate();
                valueAnimator.setCurrentPlayTime(0L);
            } else if (framesElapsed == 1L && now < this.firstUpdateMillis + 1000L && !this.hasAdjusted && now > 16L + this.firstUpdateMillis) {
                valueAnimator.setCurrentPlayTime(16L);
                this.hasAdjusted = true;
            } else if (framesElapsed > 1L) {
                // Removal waits for the view's next post, after this update has returned.
                view.post(new Runnable() {
                    @Override
                    public final void run() {
                        valueAnimator.removeUpdateListener(FrameSyncListener.this);
                    }
                });
            }
            this.isUpdating = false;
        }
    }
}
