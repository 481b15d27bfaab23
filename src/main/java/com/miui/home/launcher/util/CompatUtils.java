package com.miui.home.launcher.util;

import android.os.Build;

public final class CompatUtils {

    public static final class SdkLevel {
        public static int sdkCode = 60;
        static {
            if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
                sdkCode = 63;
            } else if (Build.VERSION.SDK_INT >= 23) {
                sdkCode = 10017;
            }
        }
    }
}
