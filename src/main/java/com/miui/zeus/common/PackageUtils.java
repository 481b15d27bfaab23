package com.miui.zeus.common;

import android.content.pm.ApplicationInfo;

/**
 * Package checks against the context of GlobalHolder2.
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    /**
     * True for a package installed as part of the system image. An unknown package, or a
     * GlobalHolder2 that was never initialized, gives false.
     */
    public static boolean isSystemPackage(String packageName) {
        try {
            ApplicationInfo info = GlobalHolder2.getAppContext().getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
