/*
 * Animates a view between collapsed and its measured height by setting its layout height on every
 * animator frame; a collapse ends with the view gone.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public final class ViewExpandAnimator {

    /**
     * Smoothstep curve 3t^2 - 2t^3: slow at both ends, giving 0.5 at t = 0.5 and 0.15625 at t =
     * 0.25.
     */
    public static final class SmoothInterpolator implements Interpolator {
        @Override
        public final float getInterpolation(float input) {
            return input * input * (3.0f - 2.0f * input);
        }
    }

    /**
     * Expanding measures the view without constraints and starts it visible at 1 px; collapsing
     * uses the last measured height. The duration is twice the height in dp, taken as
     * milliseconds: 300 px at density 3 gives 200 ms. The listener receives the animator's start
     * and end events.
     */
    public static void expandView2(View view, boolean isExpand, Animator.AnimatorListener animationListener) {

        new StringBuilder().append("expandView() called with: view = [").append(view).append("], isExpand = [").append(isExpand)
                .append("], animationListener = [").append(animationListener).append("]");

        if (isExpand) {
            // measure first, otherwise view.getMeasuredHeight() is 0
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = 1;
            view.setVisibility(View.VISIBLE);
        }

        final int viewHeidht = view.getMeasuredHeight();
        "viewHeidht: ".concat(String.valueOf(viewHeidht));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

        animator.addUpdateListener(valueAnimator -> updateViewHeight(isExpand, view, viewHeidht, valueAnimator));


        if (isExpand) {
            animator.setDuration((int) (viewHeidht * 2 / view.getContext().getResources().getDisplayMetrics().density));
        } else {
            animator.setDuration((int) (viewHeidht * 2 / view.getContext().getResources().getDisplayMetrics().density));
        }

        animator.addListener(animationListener);
        animator.setInterpolator(new SmoothInterpolator());
        animator.start();
    }

    /**
     * Expanding sets the height to fraction times the full height, and the last frame sets the
     * full height itself. Collapsing shrinks by the remaining fraction and switches to GONE at 1
     * instead of setting a zero height.
     */
    private static void updateViewHeight(boolean isExpand, View view, int viewHeidht, ValueAnimator valueAnimator) {
        float value = valueAnimator.getAnimatedFraction();
        if (isExpand) {
            int height = viewHeidht;
            if (value != 1f) {
                height = (int) (value * height);
            }

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = height;
            view.requestLayout();
        } else {
            if (value == 1f) {
                view.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = (int) (viewHeidht * (1 - value));
                view.requestLayout();
            }
        }
    }
}
