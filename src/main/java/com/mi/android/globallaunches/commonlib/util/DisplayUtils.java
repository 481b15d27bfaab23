/*
 * Converts dp to pixels and reads the screen size and navigation bar height from display metrics
 * and framework resources.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * dp2px screenHeight screenWidth获取
 */
public final class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth() {
        // Resources.getSystem() supplies the metrics, so no Context is needed.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels;
    }


    public static int getScreenHeight() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取底部导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        // A device with a permanent menu key gets 0. Otherwise the height is read from the
        // framework's navigation_bar_height dimen.
        boolean hasNavKey = vc.hasPermanentMenuKey();
        int virtualKeyHeight = 0;
        if (hasNavKey == false) {
            Resources resources = context.getResources();
            int resourceIdNav = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            virtualKeyHeight = resources.getDimensionPixelSize(resourceIdNav);
        }
        return virtualKeyHeight;
    }
}
