/*
 * Prepares an activity window for edge-to-edge content under a see-through status bar, then leaves
 * the icon shade to ActivityUtil.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {

    private WindowUtils() {
    }

    /**
     * Lays the activity out under a transparent status bar, with icons that suit the mode.
     */
    public static void init(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status flag would override the colour set below, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor takes effect only with this flag set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // Content now extends under the status bar, so layouts must pad their own top, for example
        // with StatusBarUtil.getStatusBarHeight.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Called last because setupActivity reads the current flags, and so it keeps the layout
        // flags just set.
        ActivityUtil.setupActivity(activity);
    }
}
