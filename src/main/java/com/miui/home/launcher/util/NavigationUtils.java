/*
 * Starts launcher-related screens from a Context. Home settings and the in-app web view are opened
 * by explicit class. Wallpaper settings open through the theme manager's activity when DeviceUtils
 * reports theme support, and otherwise through the system ACTION_SET_WALLPAPER intent. Only the
 * wallpaper paths set FLAG_ACTIVITY_NEW_TASK and catch ActivityNotFoundException.
 */
package com.miui.home.launcher.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.home.launcher.WebViewActivity;
import com.miui.home.settings.HomeSettingsActivity;

public final class NavigationUtils {

    public static void openSettings(Context context) {
        context.startActivity(new Intent(context, HomeSettingsActivity.class));
    }

    public static void openWebView(Context context, String title, String url) {
        Intent activity = new Intent(context, WebViewActivity.class);
        // A null or empty title is left out, so the extra is absent rather than blank. The URL
        // extra is always added, even when null.
        if (!TextUtils.isEmpty(title)) {
            activity.putExtra("extra_title", title);
        }
        activity.putExtra("extra_url", url);
        context.startActivity(activity);
    }

    public static void openWallpaperSettings(Context context) {
        if (DeviceUtils.isMiuiThemeSupported()) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(ComponentName.unflattenFromString("com.android.thememanager/com.android.thememanager.settings.WallpaperSettingsActivity"));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When the theme manager activity is not installed, the system wallpaper action is
                // tried instead.
                openWallpaperFallback(context);
            }
        } else {
            openWallpaperFallback(context);
        }
    }

    private static void openWallpaperFallback(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no activity handles the system action either, the failure is only printed and
            // nothing opens.
            e.printStackTrace();
        }
    }

}
