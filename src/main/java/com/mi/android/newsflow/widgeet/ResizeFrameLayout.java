/*
 * A FrameLayout that can force its height from its width. The constructor reads the ratio from XML
 * through RatioAttributes, onMeasure applies it on each measure pass, and setRatioXY replaces it
 * at runtime.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ResizeFrameLayout extends FrameLayout {
    private RatioAttributes ratioHelper;

    public ResizeFrameLayout(Context context) {
        this(context, null);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.ratioHelper = new RatioAttributes(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        RatioAttributes ratioAttr = this.ratioHelper;
        // getDefaultSize gives the spec's size for AT_MOST or EXACTLY, and the suggested minimum
        // when the spec is UNSPECIFIED.
        int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        // With a ratio set, the height is fixed to width * ratio
        if (!(ratioAttr.ratio <= 0.0f)) {
            // For example, width 400 with ratio 0.5 gives an exact height of 200; the product is
            // truncated toward zero.
            heightSpec = MeasureSpec.makeMeasureSpec((int) (((float) widthSize) * ratioAttr.ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setRatioXY(float ratioXY) {
        // A value of zero or less turns the height rule off, and requestLayout makes the new ratio
        // take effect on the next measure.
        this.ratioHelper.ratio = ratioXY;
        requestLayout();
    }
}
