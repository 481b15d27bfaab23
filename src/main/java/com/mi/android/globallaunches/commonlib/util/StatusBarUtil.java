/*
 * Looks up the platform's status-bar height in pixels, for callers that lay out under the bar.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.content.Context;

public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * The framework's status_bar_height, or 0 when it has none.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the name is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
