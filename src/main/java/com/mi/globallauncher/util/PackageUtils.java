/*
 * Checks whether a package is installed by asking PackageManager for its info.
 */
package com.mi.globallauncher.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            // On API 24 and up, the two direct-boot flags together ask for a match whether or not
            // components are direct-boot aware.
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE : 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        return packageInfo != null;
    }
}
