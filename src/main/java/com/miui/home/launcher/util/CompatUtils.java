/*
 * Maps the running Android version to a fixed code once, when SdkLevel is first loaded.
 */
package com.miui.home.launcher.util;

import android.os.Build;

public final class CompatUtils {

    public static final class SdkLevel {
        public static int sdkCode = 60;
        static {
            // Below Lollipop the default 60 stays. API 21 and 22 give 63, and API 23 and up give
            // 10017.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                sdkCode = 63;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sdkCode = 10017;
            }
        }
    }
}
