package com.mi.globallauncher.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.mi.globallauncher.CommercialBootstrap;

public final class DensityUtils {
    /**
     * Read when the class is first loaded, so CommercialBootstrap.appContext must already be
     * set by then.
     */
    public static final DisplayMetrics displayMetrics =
            CommercialBootstrap.appContext.getResources().getDisplayMetrics();

    private static int cachedDensity = -1;

    /**
     * The cast truncates toward zero, so 1dp at density 1.5 gives 1px.
     */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
