/*
 * A text view that fades in above an anchor view, stays for half a second, then fades out and
 * leaves the layout. animateVisibility aims one shared ValueAnimator at alpha 1 or 0, starting
 * from the current alpha. The end listener added in onFinishInflate either schedules the hide
 * runnable or sets GONE. The fade therefore works only on an inflated view.
 */
package com.miui.home.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.Interpolators;

@SuppressLint("AppCompatCustomView")
public class NoSpaceToast extends TextView {
    /**
     * Gap between the toast's bottom and the anchor's top, read from a dimension resource in
     * onFinishInflate.
     */
    private float bottomMargin;
    private ValueAnimator alphaAnimator;
    private Runnable hideRunnable;
    /**
     * Tells the end listener whether the last animation was a show or a hide.
     */
    private boolean shouldShow;
    private long hideDelay;
    private long hideDuration;
    private long showDuration;

    public NoSpaceToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        alphaAnimator = new ValueAnimator();
        hideDelay = 500;
        showDuration = 300;
        hideDuration = 150;
        hideRunnable = new Runnable() {
            public final void run() {
                animateVisibility(false);
            }
        };
    }

    /**
     * Centers the toast over the anchor and lifts it clear. Anchor translationX 100 and width 200
     * with toast width 80 give 100 + 100 - 40 = 160. Translation Y 500, margin 16 and height 40
     * give 444. Both views must already be measured.
     */
    public final void positionAbove(View view) {
        setTranslationX(view.getTranslationX() + (float) (view.getMeasuredWidth() / 2) - (float) (getMeasuredWidth() / 2));
        setTranslationY((view.getTranslationY() - bottomMargin) - (float) getMeasuredHeight());
    }

    public final void animateVisibility(boolean visible) {
        // Cancels any pending auto-hide so it cannot cut a fresh show short.
        removeCallbacks(hideRunnable);
        if (visible) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            // Starting from the current alpha lets a fade that is reversed midway carry on
            // smoothly.
            alphaAnimator.setFloatValues(new float[]{getAlpha(), 1.0f});
            alphaAnimator.setDuration(showDuration);
            shouldShow = true;
        } else {
            alphaAnimator.setFloatValues(new float[]{getAlpha(), 0.0f});
            alphaAnimator.setDuration(hideDuration);
            shouldShow = false;
        }
        alphaAnimator.start();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        bottomMargin = getResources().getDimension(R.dimen.no_space_toast_margin_bottom);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animation) {
                removeCallbacks(hideRunnable);
                if (shouldShow) {
                    postDelayed(hideRunnable, hideDelay);
                } else {
                    setVisibility(View.GONE);
                }
            }
        });
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                setAlpha(((Float) animation.getAnimatedValue()).floatValue());
            }
        });
        alphaAnimator.setInterpolator(Interpolators.InterpolatorType.FADE);
    }
}
