/*
 * Checks whether a package is installed and starts its activities. Every failure becomes a false
 * return instead of an exception.
 */
package io.branch.search;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Helpers for the apps of the device.
 */
public final class AppUtils {

    /**
     * True when the package is installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 asks for no extra package details. A missing package throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app at its launcher activity; false when it has none.
     */
    public static boolean launchApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Null when the package has no launcher activity or is absent, and then no start is
        // attempted.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return launch != null && startActivity(context, launch);
    }

    static boolean startActivity(Context context, Intent intent) {
        try {
            // NEW_TASK lets a context that is not an Activity start the activity. Without it, such
            // a start throws.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
