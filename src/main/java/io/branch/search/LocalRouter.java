package io.branch.search;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.Process;

/**
 * Opens results on the device: shortcutLauncher starts a shortcut of one of the installed apps it
 * was given.
 */
public final class LocalRouter {
    public final ShortcutLauncher shortcutLauncher = new ShortcutLauncher();
    private InstalledApps apps;

    public final void setInstalledApps(InstalledApps apps) {
        this.apps = apps;
    }

    public final class ShortcutLauncher {

        /**
         * Starts the app's shortcut; false when the app is not among the installed apps or the
         * shortcut can't be started (this app must be the home app).
         */
        public final boolean startShortcut(Context context, String shortcutId, String packageName) {
            if (apps != null && !apps.getApps().containsKey(packageName)) {
                return false;
            }
            try {
                context.getSystemService(LauncherApps.class)
                        .startShortcut(packageName, shortcutId, null, null, Process.myUserHandle());
                return true;
            } catch (ActivityNotFoundException | IllegalStateException | SecurityException e) {
                return false;
            }
        }
    }
}
