/*
 * Looks up an app's ApplicationInfo for a given user profile by asking LauncherApps directly,
 * overriding the lookup the parent class has.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

/** Android 8+: an app's info for any profile straight from LauncherApps. */
class LauncherAppsCompatVO extends LauncherAppsCompatVL {
    LauncherAppsCompatVO(Context context) {
        super(context);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        try {
            return launcherApps.getApplicationInfo(packageName, flags, user);
        } catch (PackageManager.NameNotFoundException e) {
            // A package not installed for that user gives null instead of the exception, so
            // callers must check the result for null.
            return null;
        }
    }
}
