package com.miui.home.launcher;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.miui.home.launcher.view.FixedChildSizeGridView;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Colours of the launcher's text and bars follow the wallpaper: on a light wallpaper the launcher
 * is in "dark mode" (dark text and icons). The launcher registers one instance for wallpaper
 * changes; it works the mode out again and tells each DarkModeListener. The static part also keeps
 * the lock-screen wallpaper provider's settings.
 */
public class ThemeUtils extends BroadcastReceiver {
    /** The lock wallpaper provider the launcher falls back to. */
    public static final String DEFAULT_AUTHORITY = "com.miui.home.lockwallpaper";
    /** The theme's own wallpaper carousel, whose updates are throttled. */
    public static final String DEFAULT_PROVIDER_AUTHORITY = DEFAULT_AUTHORITY;
    private static final String KEY_PROVIDER = "lock_wallpaper_provider_authority";
    private static final String KEY_INTERVAL = "lock_wallpaper_update_interval";
    private static final String PREF_LAST_UPDATE = "lock_wallpaper_last_update_time";
    private static final String PREF_APPLIED_PROVIDER = "lock_wallpaper_applied_provider";

    private static Context sContext;
    private static boolean sDarkMode;
    private final ArrayList<DarkModeListener> listeners = new ArrayList<>();

    /** A view whose colours follow the mode. */
    public interface DarkModeListener {
        void applyTheme();
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sDarkMode = computeDarkMode(sContext);
    }

    public static void release() {
        sContext = null;
    }

    private static boolean computeDarkMode(Context context) {
        if (!isDarkModeSupported() || context == null) {
            return false;
        }
        try {
            WallpaperColors colors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            if (colors == null) {
                return false;
            }
            if ((colors.getColorHints() & WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0) {
                return true;
            }
            int primary = colors.getPrimaryColor().toArgb();
            return Color.luminance(primary) > 0.5f;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void addListener(DarkModeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DarkModeListener listener) {
        listeners.remove(listener);
    }

    /** Works the mode out again and, when it changed, tells every listener. */
    public void onWallpaperChanged() {
        boolean dark = computeDarkMode(sContext);
        if (dark != sDarkMode) {
            sDarkMode = dark;
            refresh();
        }
    }

    /** Every listener applies the current mode. */
    public void refresh() {
        for (DarkModeListener listener : new ArrayList<>(listeners)) {
            listener.applyTheme();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
        onWallpaperChanged();
    }

    public static boolean isDarkModeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    /** Dark text and icons, for a light wallpaper. */
    public static boolean isDarkMode() {
        return sDarkMode;
    }

    public static boolean useDarkTheme() {
        return sDarkMode;
    }

    public static boolean useDarkIconText() {
        return sDarkMode;
    }

    public static boolean useDarkIconTitle() {
        return sDarkMode;
    }

    public static boolean isLightBackground() {
        return sDarkMode;
    }

    /** 1 when the wallpaper is light, else 0, as the minus-one screen reads it. */
    public static int getWallpaperColorMode() {
        return sDarkMode ? 1 : 0;
    }

    /** The system's night mode. */
    public static boolean isDarkTheme() {
        Context context = sContext != null ? sContext : MainApplication.getInstance();
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isLightTheme() {
        return !isDarkTheme();
    }

    public static boolean isLightMode() {
        return !isDarkTheme();
    }

    /** Texts of the view (and, with recursive, of its descendants) in the mode's colour. */
    public static void applyTheme(View view, boolean recursive) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(sDarkMode ? Color.BLACK : Color.WHITE);
        } else if (recursive && view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), true);
            }
        }
    }

    /** Texts of the grid's cells in the mode's colour. */
    public static void updateTheme(FixedChildSizeGridView grid) {
        int color = sDarkMode ? Color.BLACK : Color.WHITE;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /** No layout for an in-screen fingerprint sensor is needed on this device. */
    public static boolean isFodLayoutReady() {
        return true;
    }

    public static String getProviderAuthority(Context context) {
        String authority = Settings.System.getString(context.getContentResolver(), KEY_PROVIDER);
        return TextUtils.isEmpty(authority) ? DEFAULT_PROVIDER_AUTHORITY : authority;
    }

    public static String getLockWallpaperAuthority(Context context) {
        return getProviderAuthority(context);
    }

    /** A provider other than "none" is chosen. */
    public static boolean isLockWallpaperAuthorityAvailable(Context context) {
        String authority = Settings.System.getString(context.getContentResolver(), KEY_PROVIDER);
        return !TextUtils.isEmpty(authority) && !"com.miui.home.none_provider".equals(authority);
    }

    public static long getLastUpdateTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_LAST_UPDATE, 0);
    }

    public static void setLastUpdateTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_LAST_UPDATE, time).apply();
    }

    public static int getUpdateIntervalMinutes(Context context) {
        return Settings.System.getInt(context.getContentResolver(), KEY_INTERVAL, 30);
    }

    /** The chosen provider is not the one whose wallpaper was last applied. */
    public static boolean isLockWallpaperProviderChanged() {
        Context context = sContext != null ? sContext : MainApplication.getInstance();
        String applied = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_APPLIED_PROVIDER, null);
        return !TextUtils.equals(applied, getProviderAuthority(context));
    }

    /** Takes the chosen provider as applied and lets its next update through at once. */
    public static void resetLockWallpaper(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_APPLIED_PROVIDER, getProviderAuthority(context)).putLong(PREF_LAST_UPDATE, 0).apply();
    }

    /** Sets the lock screen's wallpaper from the image at uri. */
    public static boolean setLockWallpaper(Uri uri) {
        Context context = sContext != null ? sContext : MainApplication.getInstance();
        if (uri == null || context == null) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            WallpaperManager.getInstance(context).setStream(in, null, true, WallpaperManager.FLAG_LOCK);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(PREF_APPLIED_PROVIDER, getProviderAuthority(context)).apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Boolean applyLockWallpaper(Uri uri) {
        return setLockWallpaper(uri);
    }
}
