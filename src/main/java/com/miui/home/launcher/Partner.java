package com.miui.home.launcher;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

/**
 * A preinstalled (system) app that customizes the launcher: it answers ACTION and its resources
 * may name the grid (integer grid_num_rows, grid_num_columns) and the icon size (dimen
 * grid_icon_size_dp).
 */
public final class Partner {
    public static final String ACTION = "com.miui.home.action.PARTNER_CUSTOMIZATION";
    public final String packageName;
    public final Resources resources;

    private Partner(String packageName, Resources resources) {
        this.packageName = packageName;
        this.resources = resources;
    }

    /** The first system app that answers ACTION; null when there is none. */
    public static Partner get(PackageManager pm) {
        for (ResolveInfo info : pm.queryBroadcastReceivers(new Intent(ACTION), 0)) {
            if (info.activityInfo == null || info.activityInfo.applicationInfo == null) {
                continue;
            }
            ApplicationInfo app = info.activityInfo.applicationInfo;
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            try {
                return new Partner(app.packageName, pm.getResourcesForApplication(app));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return null;
    }
}
