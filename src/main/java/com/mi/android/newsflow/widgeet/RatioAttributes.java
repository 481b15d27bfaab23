/*
 * Reads the ratioXY attribute from a view's XML attributes and default style into ratio, then
 * recycles the TypedArray.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mi.android.newsflow.R;

public final class RatioAttributes {
    private int[] attrs;
    float ratio;

    public RatioAttributes(Context context, AttributeSet attrs, int defStyle) {
        this.attrs = new int[]{R.attr.ratioXY};
        TypedArray resultAttr = context.obtainStyledAttributes(attrs, this.attrs, defStyle, 0);
        // Defaults to -1 when the attribute is absent; ResizeFrameLayout treats any value of zero
        // or less as no ratio.
        this.ratio = resultAttr.getFloat(0, -1.0f);
        resultAttr.recycle();
    }
}
