package com.miui.home.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

/**
 * The grid of the home screen and the drawer: columns and rows from the device profile (or the
 * count the user chose in settings), the cell size the screen gives them, and the flags that
 * depend on it. updateGridSize works the sizes out again.
 */
public final class GridUtils {
    private static int sColumnCount = 4;
    private static int sRowCount = 6;
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static int sCellWidth;
    private static int sCellHeight;
    private static float sDensity = 1f;
    private static boolean sInitialized;

    private GridUtils() {
    }

    public static void updateGridSize(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        sDensity = dm.density;
        sScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        sScreenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        // The profile comes with the core; until it exists the default grid stands.
        DeviceProfile2 profile = LauncherCore.instance != null ? LauncherCore.instance.model : null;
        int chosenColumns = DefaultPrefManager.sInstance.getInt("pref_key_column_count", 0);
        if (profile != null) {
            sColumnCount = Math.max(profile.numColumns, 1);
            sRowCount = Math.max(profile.numRows, 1);
            sInitialized = true;
        }
        if (chosenColumns > 0) {
            sColumnCount = chosenColumns;
        }
        sCellWidth = sScreenWidth / sColumnCount;
        sCellHeight = (int) (sScreenHeight * 0.75f) / sRowCount;
    }

    private static void ensureSize() {
        if (!sInitialized && MainApplication.getInstance() != null) {
            updateGridSize(MainApplication.getInstance());
        }
    }

    public static int getColumnCount() {
        ensureSize();
        return sColumnCount;
    }

    public static int getRowCount() {
        ensureSize();
        return sRowCount;
    }

    public static int getCellWidth() {
        ensureSize();
        return sCellWidth;
    }

    public static int getCellHeight() {
        ensureSize();
        return sCellHeight;
    }

    public static int getWidth() {
        ensureSize();
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        ensureSize();
        return sScreenHeight;
    }

    public static int getCellVerticalGap() {
        return (int) (8 * sDensity);
    }

    public static int getItemPadding() {
        return (int) (4 * sDensity);
    }

    public static int getEdgeMargin() {
        return (int) (16 * sDensity);
    }

    public static int getPageIndicatorBottomMargin() {
        return (int) (8 * sDensity);
    }

    public static int getSearchBarMargin(Context context) {
        return (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    /** Cells a widget of this minimum size takes, at least one each way. */
    public static Point getWidgetSpans(int minWidth, int minHeight) {
        ensureSize();
        int cellWidth = Math.max(sCellWidth, 1);
        int cellHeight = Math.max(sCellHeight, 1);
        int spanX = Math.min(Math.max((minWidth + cellWidth - 1) / cellWidth, 1), Math.max(sColumnCount, 1));
        int spanY = Math.min(Math.max((minHeight + cellHeight - 1) / cellHeight, 1), Math.max(sRowCount, 1));
        return new Point(spanX, spanY);
    }

    /** Five columns or more leave no room for the larger layout. */
    public static boolean isCompactLayout() {
        return getColumnCount() >= 5;
    }

    public static boolean isTabletLayout() {
        ensureSize();
        return sScreenWidth / sDensity >= 600;
    }

    /** The assistant screen left of the home screen is switched on. */
    public static boolean hasMinusScreen() {
        return DefaultPrefManager.sInstance.getPersonalAssistantSwitch();
    }

    public static boolean isLightTheme() {
        return ThemeUtils.isLightTheme();
    }

    /** Folder recommendations are switched on in settings (default on). */
    public static boolean isRecommendAppsEnabled() {
        return DefaultPrefManager.sInstance.getBoolean("pref_key_recommend_apps", true);
    }

    /** Ads are allowed where the region and the user's consent permit. */
    public static boolean isAdAllowed() {
        return DefaultPrefManager.sInstance.getBoolean("pref_key_ad_allowed", true);
    }
}
