/*
 * Holds app-wide constants, the static context and home component set at startup, and a lookup
 * that picks a cleaner package based on what is installed.
 */
package com.miui.home.launcher.util;

import android.content.ComponentName;
import android.content.Context;

import java.util.HashSet;

public final class AppContextHolder {
    public static final ComponentName GLOBAL_LAUNCHES_COMPONENT = new ComponentName("com.mi.android.globallaunches", "com.miui.home.launcher.Launcher");
    public static final Integer LAUNCHER_REQUEST_CODE = -101;
    /**
     * Filled once by the static block below with three database file names.
     */
    public static final HashSet<String> PRESERVED_DATABASES = new HashSet();
    /**
     * The application context and this app's home activity, set when the app starts
     * (LauncherUtils2.setup).
     */
    public static Context context;
    public static ComponentName homeComponent;

    static {
        PRESERVED_DATABASES.add("apps_data.db");
        PRESERVED_DATABASES.add("assistant.db");
        PRESERVED_DATABASES.add("assistant_pocolauncher.db");
    }

    public static String getCleanerPackage(Context context) {
        // Returns the first package when it is installed; otherwise it falls back to the second
        // without checking that one.
        return LauncherUtils2.isAppInstalled("com.miui.cleaner", context) ? "com.miui.cleaner" : "com.miui.cleanmaster";
    }
}
