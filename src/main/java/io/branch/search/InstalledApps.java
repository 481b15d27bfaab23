package io.branch.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The launchable apps of the device (package to label), which each request carries so that the
 * service can answer with them. Read on first use and again after reset().
 */
public final class InstalledApps {
    final Context context;
    private Map<String, String> apps;

    InstalledApps(Context context) {
        this.context = context;
    }

    synchronized Map<String, String> getApps() {
        if (apps == null) {
            apps = new LinkedHashMap<>();
            PackageManager pm = context.getPackageManager();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
                apps.put(info.activityInfo.packageName, String.valueOf(info.loadLabel(pm)));
            }
        }
        return apps;
    }

    /**
     * Drops the list; the next request reads it again.
     */
    synchronized void reset() {
        apps = null;
    }
}
