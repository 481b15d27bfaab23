package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;

/**
 * Facts of the device and of the system's settings the launcher reads often: screen size,
 * navigation mode, grid. refreshSettings and refreshScreenConfig read them again after a change.
 */
public final class DeviceConfig {
    private static boolean sNavigationBarMode = true;
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static float sDensity = 1f;
    private static boolean sOverlayReconnectNeeded;

    private DeviceConfig() {
    }

    private static Context context() {
        return MainApplication.getInstance();
    }

    /** Reads the navigation mode: the ROM's full-screen gestures switch the navigation bar off. */
    public static void refreshSettings() {
        boolean navigationBar = Settings.Global.getInt(context().getContentResolver(), "force_fsg_nav_bar", 0) == 0;
        sOverlayReconnectNeeded = navigationBar != sNavigationBarMode;
        sNavigationBarMode = navigationBar;
    }

    public static void refreshScreenConfig() {
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        sScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        sScreenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        sDensity = dm.density;
        GridUtils.updateGridSize(context());
    }

    public static boolean isNavigationBarMode() {
        return sNavigationBarMode;
    }

    /** The full-screen gesture service of the system UI is there. */
    public static boolean isFsgSupported() {
        return !sNavigationBarMode;
    }

    /** The navigation mode changed since the overlay was attached. */
    public static boolean isOverlayReconnectNeeded() {
        return sOverlayReconnectNeeded;
    }

    public static boolean isUninstallAnimationEnabled() {
        return Settings.Global.getFloat(context().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f;
    }

    /**
     * The last slot the hotseat takes an item into: it holds a row of the grid's columns, and the
     * launcher adds while the items there are no more than this.
     */
    public static int getHotseatScreenLimit() {
        return GridUtils.getColumnCount() - 1;
    }

    /** The time stamp an item moved by the user gets. */
    public static long getUpdateTime() {
        return System.currentTimeMillis();
    }

    public static boolean isCompactLayout() {
        return GridUtils.isCompactLayout();
    }

    public static int getCellCountX() {
        return GridUtils.getColumnCount();
    }

    public static int getScreenWidth() {
        if (sScreenWidth == 0) {
            refreshScreenConfig();
        }
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        if (sScreenHeight == 0) {
            refreshScreenConfig();
        }
        return sScreenHeight;
    }

    /** A 720p screen of a phone (density below 2.5). */
    public static boolean isNote720p() {
        return getScreenWidth() <= 720 && sDensity < 2.5f;
    }

    /**
     * Stores the icon size and column count the user chose and sizes the grid again. The size is
     * stored under the needs-reload mark, so the running launcher builds its icons again.
     */
    public static void applyIconLayout(float iconZoom, int columnCount) {
        LauncherUtils2.setNeedsReload(context(), true);
        DefaultPrefManager.sInstance.setIconZoomRatio(iconZoom);
        DefaultPrefManager.sInstance.putInt("pref_key_column_count", columnCount);
        GridUtils.updateGridSize(context());
    }

    /** A widget the picker offers takes the cells its minimum size needs. */
    public static void applyDefaultSpan(PendingAppWidgetInfo info) {
        android.graphics.Point spans = GridUtils.getWidgetSpans(info.providerInfo.minWidth, info.providerInfo.minHeight);
        info.spanX = spans.x;
        info.spanY = spans.y;
    }

    /** The theme manager is hidden where it is not installed. */
    public static boolean shouldHideThemeManager(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.thememanager", 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
