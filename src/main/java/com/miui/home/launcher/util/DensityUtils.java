/*
 * Converts between dp, sp and pixels using the application's display metrics, read once when the
 * class loads, and reads system bar heights from resources. Each public converter goes through
 * convertUnit, which switches on a unit code, and each result is truncated to int. The 12sp text
 * size and a height-based scale are cached in static fields after first use.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.miui.home.launcher.MainApplication;

public final class DensityUtils {
    public static final DisplayMetrics displayMetrics = MainApplication.getInstance().getResources().getDisplayMetrics();
    public static Float heightUnitScale;
    public static int statusBarHeight;
    private static int cachedSize = -1;

    private static float convertUnit(int unit, float value, DisplayMetrics metrics) {
        // Codes 1 and 2 are TypedValue's dip and sp units; 6 and 7 turn pixels back into dp and
        // sp; any other code gives 0.
        switch (unit) {
            case 1:
            case 2:
                return TypedValue.applyDimension(unit, value, metrics);
            case 6:
                return value / metrics.density;
            case 7:
                return value / metrics.scaledDensity;
            case 8:
                if (heightUnitScale == null) {
                    // Worked out on first use and then kept. For example, a screen 2400 px tall at
                    // density 3 gives 4800 / 3840 = 1.25, so a value of 10 becomes 12.5 dp before
                    // it is converted.
                    heightUnitScale = Float.valueOf((((float) displayMetrics.heightPixels) * 2.0f) / (displayMetrics.density * 1280.0f));
                }
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value * heightUnitScale.floatValue(), metrics);
            default:
                return 0.0f;
        }
    }

    public static int getTextSize12() {
        return (int) convertUnit(2, 12.0f, displayMetrics);
    }

    /**
     * The default text size (12sp) in pixels, worked out once.
     */
    public static int getDefaultTextSize() {
        if (cachedSize == -1) {
            cachedSize = getTextSize12();
        }
        return cachedSize;
    }

    public static int dpToPx(float dp) {
        return (int) convertUnit(1, dp, displayMetrics);
    }

    public static int getStatusBarHeight(Context context) {
        int i = 0;
        try {
            Class<?> cls = Class.forName("com.android.internal.R$dimen");
            // Looks up the internal dimen id by reflection; on any failure it logs the error and
            // returns 0, leaving statusBarHeight unchanged.
            i = context.getResources().getDimensionPixelSize(Integer.parseInt(cls.getField("status_bar_height").get(cls.newInstance()).toString()));
            statusBarHeight = i;
            return i;
        } catch (Exception e) {
            e.printStackTrace();
            return i;
        }
    }

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int pxToSp(float px) {
        return (int) convertUnit(7, px, displayMetrics);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // A missing resource gives id 0, so the height returned is 0.
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier);
        }
        return 0;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }
}
