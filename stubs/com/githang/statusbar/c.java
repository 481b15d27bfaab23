package com.githang.statusbar;

import android.app.Activity;

/**
 * Stand-in for the StatusBarCompat library under the short name the code calls it by: a(activity,
 * color) is StatusBarCompat.setStatusBarColor.
 */
public class c {
    public static void a(Activity activity, int color) {
        StatusBarCompat.setStatusBarColor(activity, color);
    }
}
