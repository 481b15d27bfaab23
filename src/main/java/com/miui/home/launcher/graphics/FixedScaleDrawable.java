/*
 * Wraps another drawable and draws it shrunk about its bounds' center by a fixed factor, which
 * setScale multiplies by a caller scale. setScale also shrinks the shorter intrinsic axis by the
 * aspect ratio, so a non-square child keeps its proportions. The wrapper starts around an empty
 * ColorDrawable, the real child is supplied through setDrawable, and XML inflation does nothing.
 */
package com.miui.home.launcher.graphics;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.DrawableWrapper;
import android.os.Build;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

@TargetApi(Build.VERSION_CODES.N)
public class FixedScaleDrawable extends DrawableWrapper {
    private static final float LEGACY_ICON_SCALE = 0.46669f;
    private float mScaleX = LEGACY_ICON_SCALE;
    private float mScaleY = LEGACY_ICON_SCALE;

    public FixedScaleDrawable() {
        super(new ColorDrawable());
    }

    @Override
    public void inflate(Resources resources, XmlPullParser parser, AttributeSet set) {
    }

    @Override
    public void inflate(Resources resources, XmlPullParser parser, AttributeSet set, Resources.Theme theme) {
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring around the scale keeps the shrink from affecting anything drawn on
        // this canvas afterwards.
        int saveCount = canvas.save();
        canvas.scale(mScaleX, mScaleY, getBounds().exactCenterX(), getBounds().exactCenterY());
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Reads the current child's intrinsic size, so it should follow setDrawable. Example: scale 1
     * with a 100×200 child gives mScaleX = 0.46669 × 0.5 and mScaleY = 0.46669. A zero or negative
     * dimension leaves both equal.
     */
    public void setScale(float scale) {
        int intrinsicHeight = getIntrinsicHeight();
        int intrinsicWidth = getIntrinsicWidth();
        mScaleX = mScaleY = scale;
        mScaleX *= LEGACY_ICON_SCALE;
        mScaleY *= LEGACY_ICON_SCALE;
        if (intrinsicHeight > intrinsicWidth && intrinsicWidth > 0) {
            mScaleX *= ((float) intrinsicWidth) / ((float) intrinsicHeight);
        } else if (intrinsicWidth > intrinsicHeight && intrinsicHeight > 0) {
            mScaleY *= ((float) intrinsicHeight) / ((float) intrinsicWidth);
        }
    }
}
