/*
 * Binds an allocated app widget id to a provider, either for the current user or for a given user.
 * Both methods return false instead of throwing when the framework rejects the arguments with
 * IllegalArgumentException.
 */
package com.miui.home.launcher.util.platform;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;
import android.util.Log;

public final class WidgetBinder {

    public static boolean bindWidget(Context ctx, int id, ComponentName name) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        boolean result = false;
        try {
            // bindAppWidgetIdIfAllowed returns false when the caller lacks permission to bind
            // without asking the user.
            result = mgr.bindAppWidgetIdIfAllowed(id, name);
        } catch (IllegalArgumentException ignore) {
            Log.e("Launcher.widgetManager", "Error when bind app widget");
        }
        return result;
    }

    public static boolean bindWidgetForUser(Context ctx, int id, UserHandle user, ComponentName name) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        boolean result = false;
        try {
            // Passing a null options bundle binds the widget with no extra options.
            result = mgr.bindAppWidgetIdIfAllowed(id, user, name, null);
        } catch (IllegalArgumentException ignore) {
            Log.e("Launcher.widgetManager", "Error when bind app widget");
        }
        return result;
    }
}
