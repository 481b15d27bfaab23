/*
 * Widget provider lookup built from per-profile queries. With no key, it gathers providers from
 * every profile of the current user; with a key, it takes that key's profile and keeps only the
 * providers from its package. A missing AppWidgetManager gives an empty list.
 */
package com.miui.home.launcher.compat;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class to get providers for the whole profile.
 */
class ProfileWidgetProviders extends WidgetProviders {
    private final UserManager userManager;

    ProfileWidgetProviders(Context context) {
        super(context);
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public List<AppWidgetProviderInfo> getInstalledProviders(PackageUserKey packageUserKey) {
        List<AppWidgetProviderInfo> providers = new ArrayList<>();
        if (appWidgetManager != null) {
            if (packageUserKey == null) {
                // getUserProfiles includes the calling user itself, so its own providers are
                // collected as well.
                for (UserHandle userHandle : userManager.getUserProfiles()) {
                    providers.addAll(appWidgetManager.getInstalledProvidersForProfile(userHandle));
                }
            } else {
                providers.addAll(appWidgetManager.getInstalledProvidersForProfile(packageUserKey.user));

                // Removing through the iterator filters the list in place without a
                // ConcurrentModificationException.
                for (Iterator<AppWidgetProviderInfo> iterator = providers.iterator();
                        iterator.hasNext();) {
                    AppWidgetProviderInfo info = iterator.next();
                    // Exact package-name match; providers from other packages in the same profile
                    // are dropped.
                    if (!info.provider.getPackageName().equals(packageUserKey.packageName)) {
                        iterator.remove();
                    }
                }
            }
        }

        return providers;
    }
}
