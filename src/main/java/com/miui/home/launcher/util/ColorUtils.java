package com.miui.home.launcher.util;

import android.content.Context;
import android.content.res.TypedArray;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The colour of a theme attribute, e.g. android.R.attr.colorAccent; 0 when the theme lacks it.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
