package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserHandle;

/**
 * The label an app shows under, for the user it is installed for; the package name when the app
 * is not there.
 */
public final class AppLabels {
    private AppLabels() {
    }

    public static CharSequence getAppLabel(Context context, String packageName, UserHandle user) {
        try {
            ApplicationInfo info;
            if (user == null || user.equals(Process.myUserHandle())) {
                info = context.getPackageManager().getApplicationInfo(packageName, 0);
            } else {
                info = ((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE))
                        .getApplicationInfo(packageName, 0, user);
            }
            if (info != null) {
                CharSequence label = context.getPackageManager().getApplicationLabel(info);
                return context.getPackageManager().getUserBadgedLabel(label, user != null ? user : Process.myUserHandle());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to the package name
        }
        return packageName;
    }
}
