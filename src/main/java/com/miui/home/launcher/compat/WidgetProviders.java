/*
 * Base for looking up installed widget providers, with a process-wide singleton whose subclass is
 * chosen by platform level: per-package queries on Oreo and later, and per-profile filtering
 * before that. Subclasses share the AppWidgetManager and context set here. The static
 * getInstalledProvidersForAllProfiles is a separate path that skips locked profiles.
 */
package com.miui.home.launcher.compat;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.UserHandle;

import com.miui.home.launcher.util.PackageUserKey;
import com.miui.home.launcher.util.UserManagerCompat;
import com.miui.home.launcher.util.LauncherUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to interact with {@link AppWidgetManager}, for
 * different versions.
 */
public abstract class WidgetProviders {

    private static final Object sLock = new Object();
    private static WidgetProviders sInstance;
    /**
     * Subclasses null-check this before use.
     */
    final AppWidgetManager appWidgetManager;
    final Context context;

    WidgetProviders(Context context) {
        this.context = context;
        appWidgetManager = AppWidgetManager.getInstance(context);
    }

    public static WidgetProviders getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                // Built on the first call from the application context; later calls ignore their
                // argument.
                if (LauncherUtils2.isAtLeastOreo()) {
                    sInstance = new PackageWidgetProviders(context.getApplicationContext());
                } else {
                    sInstance = new ProfileWidgetProviders(context.getApplicationContext());
                }
            }
            return sInstance;
        }
    }

    /**
     * Takes the AppWidgetManager from the caller and, unlike the subclasses, skips profiles that
     * UserManagerCompat reports as locked; a null profile list gives an empty result.
     */
    public static List<AppWidgetProviderInfo> getInstalledProvidersForAllProfiles(Context context, AppWidgetManager appWidgetManager) {
        ArrayList<AppWidgetProviderInfo> result = new ArrayList<>();
        UserManagerCompat userManager = UserManagerCompat.getInstance(context);
        List<UserHandle> profiles = userManager.getUserProfiles();
        if (profiles != null) {
            for (UserHandle profile : profiles) {
                if (userManager.isUserUnlocked(profile)) {
                    result.addAll(appWidgetManager.getInstalledProvidersForProfile(profile));
                }
            }
        }

        return result;
    }

    /**
     * Returns a list of {@link AppWidgetProviderInfo} available for the specified
     * package if {@code packageUserKey} is not null, otherwise for all profiles.
     */
    public abstract List<AppWidgetProviderInfo> getInstalledProviders(
            PackageUserKey packageUserKey);
}
