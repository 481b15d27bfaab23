/*
 * Static helpers around app installs: a URI naming the platform's default app icon, lookup of a
 * system receiver's package resources for a broadcast action, and registering a package in the
 * pending icon renderer's cache.
 */
package com.miui.home.launcher.install;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.miui.home.launcher.InstallProgressUtils;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.PendingIconRenderer;

public final class PlayAutoInstallHelper {
    public static final String DEFAULT_ICON_URI = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + MainApplication.getCurrentDelegate().getResources().getResourcePackageName(android.R.mipmap.sym_def_app_icon) + "/" + MainApplication.getCurrentDelegate().getResources().getResourceTypeName(android.R.mipmap.sym_def_app_icon) + "/" + MainApplication.getCurrentDelegate().getResources().getResourceEntryName(android.R.mipmap.sym_def_app_icon)).toString();

    public static Pair<String, Resources> findReceiverResources(String action, PackageManager pm) {
        // Returns the first receiver for the action whose application flags have bit 1 set and
        // whose resources load; a package whose resources are missing is logged and skipped, and
        // null means no receiver qualified.
        for (ResolveInfo ri : pm.queryBroadcastReceivers(new Intent(action), 0)) {
            if (!(ri.activityInfo == null || (ri.activityInfo.applicationInfo.flags & 1) == 0)) {
                String pkg = ri.activityInfo.packageName;
                try {
                    return Pair.create(pkg, pm.getResourcesForApplication(pkg));
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("PlayAutoInstallHelper", "Failed to find resources for " + pkg);
                }
            }
        }
        return null;
    }

    public static void ensurePlayAutoInstall(String packageName) {
        InstallProgressUtils installProgress = InstallProgressUtils.getInstance(MainApplication.getCurrentDelegate());
        if (installProgress.renderer != null) {
            PendingIconRenderer renderer = installProgress.renderer;
            // Does nothing when the renderer is absent or already caches the package, so repeat
            // calls add it once.
            if (!renderer.iconCache.contains(packageName)) {
                renderer.iconCache.add(packageName, 11, "com.android.vending");
            }
        }
    }
}
