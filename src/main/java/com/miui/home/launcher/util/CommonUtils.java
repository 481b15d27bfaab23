package com.miui.home.launcher.util;

import android.content.Context;

/**
 * The app store that market links go to: the global store where it is installed, else the
 * phone maker's store.
 */
public final class CommonUtils {
    public static String getMarketPackageName(Context context) {
        return LauncherUtils2.isPackageInstalled(context, "com.xiaomi.mipicks") ? "com.xiaomi.mipicks" : "com.xiaomi.market";
    }
}
