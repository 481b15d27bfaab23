/*
 * Oreo-and-later widget provider lookup that asks AppWidgetManager for one package's providers
 * directly instead of filtering a whole profile's list.
 */
package com.miui.home.launcher.compat;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.miui.home.launcher.util.PackageUserKey;

import java.util.List;

/**
 * Utility class to filter providers for one package.
 */
final class PackageWidgetProviders extends ProfileWidgetProviders {

    PackageWidgetProviders(Context context) {
        super(context);
    }

    @Override
    @TargetApi(26)
    public final List<AppWidgetProviderInfo> getInstalledProviders(PackageUserKey packageUserKey) {
        if (packageUserKey != null && appWidgetManager != null) {
            return appWidgetManager.getInstalledProvidersForPackage(packageUserKey.packageName, packageUserKey.user);
        }
        // A null key falls back to the parent's all-profiles listing; a missing manager also ends
        // up here, and the parent then returns an empty list.
        return super.getInstalledProviders(null);
    }
}
