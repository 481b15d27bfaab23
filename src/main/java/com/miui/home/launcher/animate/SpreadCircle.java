/*
 * Drawable that draws a circle growing from a minimum to a maximum radius around a given point.
 * The constructor sets up an animator that runs from 0 to 1. Each update maps that value into the
 * radius range and invalidates the drawable. draw paints only while the animator runs, so nothing
 * shows before the start or after the end. Callers set the color, the radii and the duration, then
 * call startAnimation with a center inside the bounds.
 */
package com.miui.home.launcher.animate;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.util.Interpolators;

public class SpreadCircle extends Drawable {
    private float mCenterX;
    private float mCenterY;
    private long mDuration;
    private float mMaxRadius;
    private float mMinRadius;
    private Paint mPaint = new Paint();
    private float mRadius;
    private ValueAnimator mValueAnimator = new ValueAnimator();

    public SpreadCircle() {
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // Linear mapping into the radius range: with min 10, max 50 and an animated value
                // of 0.5, the radius is 10 + 0.5 * 40 = 30.
                SpreadCircle.this.mRadius = SpreadCircle.this.mMinRadius + ((Float) animation.getAnimatedValue()).floatValue() * (SpreadCircle.this.mMaxRadius - SpreadCircle.this.mMinRadius);
                SpreadCircle.this.invalidateSelf();
            }
        });
        mValueAnimator.setFloatValues(0.0f, 1.0f);
        mValueAnimator.setInterpolator(Interpolators.InterpolatorType.easeOutCubic);
    }

    private void setCenterXAndCenterY(float centerX, float centerY) {
        mCenterX = centerX;
        mCenterY = centerY;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mValueAnimator.isRunning()) {
            // mRadius holds the value from the most recent animator update.
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    @SuppressLint("WrongConstant")
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    public void setCircleColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    /**
     * Takes effect at the next startAnimation call; zero or a negative value stops startAnimation
     * from running.
     */
    public void setDuraton(long duration) {
        mDuration = duration;
    }

    public void setMaxRadius(float radius) {
        mMaxRadius = radius;
    }

    public void setMinRadius(float radius) {
        mMinRadius = radius;
    }

    public void startAnimation(float centerX, float centerY) {
        setCenterXAndCenterY(centerX, centerY);
        // The animation starts only when the radius range is positive, a duration is set and the
        // center, truncated to int, lies inside getBounds(). Otherwise the call only records the
        // center.
        if (mMaxRadius > mMinRadius && mDuration > 0 && getBounds().contains((int) mCenterX, (int) mCenterY)) {
            mValueAnimator.setDuration(mDuration);
            mValueAnimator.start();
        }
    }
}
