package com.miui.home.launcher.compat;

import android.content.Context;

/** Before Android 5, which the launcher does not run on: the LauncherApps way all the same. */
class LauncherAppsCompatDefault extends LauncherAppsCompatVL {
    LauncherAppsCompatDefault(Context context) {
        super(context);
    }
}
