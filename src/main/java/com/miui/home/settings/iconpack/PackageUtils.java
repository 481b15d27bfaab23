/*
 * Looks up an app's label or icon by package name through PackageManager. Label lookups return ""
 * and icon lookups return null when the package is not found.
 */
package com.miui.home.settings.iconpack;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;

public final class PackageUtils {
    public static String getLabel(String packageName) {
        String str = "";
        try {
            // The launcher's own package is shown with the "system" string resource instead of its
            // app label.
            if ("com.mi.android.globallaunches".equals(packageName)) {
                return MainApplication.getInstance().getResources().getString(R.string.system_text);
            }
            PackageManager packageManager = MainApplication.getInstance().getPackageManager();
            return packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return str;
        }
    }

    public static Drawable getIcon(String packageName) {
        try {
            PackageManager packageManager = MainApplication.getInstance().getPackageManager();
            // Returns the application icon, not a specific activity's icon, which fillPrimaryItems
            // and fillSecondaryItems use for the system pack.
            return packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
