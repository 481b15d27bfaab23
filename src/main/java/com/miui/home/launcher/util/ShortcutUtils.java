/*
 * Starts an app shortcut by package and id through the LauncherApps system service, for the given
 * user.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;

public final class ShortcutUtils {
    public static void startShortcut2(Context context, String packageName, String shortcutId, Rect bounds, Bundle startActivityOptions, UserHandle userHandle) {
        // Below API 25 the call is skipped without any message. Any exception from the service is
        // logged under the shortcut tag and not rethrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                ((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE)).startShortcut(packageName, shortcutId, bounds, startActivityOptions, userHandle);
            } catch (Exception e) {
                Log.e("Launcher.Shortcut", "Failed to start shortcut", e);
            }
        }
    }
}
