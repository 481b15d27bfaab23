/*
 * Static helpers that report facts about the running app: its application context, whether its
 * BuildConfig reports debug, its version code and the name of the current process.
 */
package com.miui.zeus.common.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.miui.zeus.common.GlobalHolder2;
import com.miui.zeus.logger.Logger;

import java.lang.reflect.Field;

public final class AndroidUtils {

    public static Context getAppContext(Context context) {
        // Falls back to the given context itself when it has no application context, and returns
        // null for null.
        return context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static PackageInfo getPackageInfo2(Context context, String pkgname) {
        try {
            return context.getPackageManager().getPackageInfo(pkgname, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isDebug() {
        try {
            // Reads the DEBUG field of the app's generated BuildConfig class by reflection; any
            // failure, including GlobalHolder2 not being initialised or the class being absent,
            // yields false.
            String buildConfigClass = GlobalHolder2.getAppContext().getPackageName() + ".BuildConfig";
            Class<?> clazz = Class.forName(buildConfigClass);

            Field debugField = clazz.getField("DEBUG");
            return (Boolean) debugField.get(null);
        } catch (Exception e) {
        }
        return false;
    }

    public static int getVersionCode(Context context) {
        PackageInfo pi = getPackageInfo2(context, context.getPackageName());
        // Returns -1 when the package info cannot be read and -2 when the app is disabled, so
        // callers can tell both cases apart from a real version code.
        if (pi == null) {
            return -1;
        } else if (!pi.applicationInfo.enabled) {
            return -2;
        }
        return pi.versionCode;
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null || activityManager.getRunningAppProcesses() == null) {
                return "";
            }

            // Scans running processes for the one with this pid; with no match or on failure the
            // result stays the empty string.
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "get current process name exception ", e);
        }

        Logger.debug("AndroidUtils", "current process name " + processName + ", pid=" + pid);
        return processName;
    }
}
