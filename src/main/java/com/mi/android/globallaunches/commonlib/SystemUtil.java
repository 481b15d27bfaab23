/*
 * Reads device and build traits from system properties into static fields when initDefaultValue
 * runs, and tracks the launcher's light or dark mode. Until initDefaultValue is called, every
 * trait getter returns false, null or 0. Night mode state comes from two inputs: setSystemUiMode
 * caches the system night mode and whether it changed, and setSelectedAppCompatUiMode stores the
 * launcher's own choice. The isLauncherIn*Mode methods use the system value only when the stored
 * choice is -1. Two base contexts are also held here for other code to fetch.
 */
package com.mi.android.globallaunches.commonlib;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

public class SystemUtil {
    public static final String PKG_NEW_MINUS_SCREEN = "com.mi.android.globalminusscreen";
    public static final String POCO_PACKAGE_NAME = "com.mi.android.globallaunches";
    private static final String RO_CONFIG_LOW_RAM = "ro.config.low_ram";
    private static final String RO_MIUI_MOTCH = "ro.miui.notch";
    private static final String RO_MIUI_PRODUCT_HOME = "ro.miui.product.home";
    private static final String RO_MIUI_UI_VERSION_NAME = "ro.miui.ui.version.name";
    private static Context sCEBaseContext;
    /**
     * Stays null on devices without an in-display fingerprint sensor; on those devices it is a
     * Rect, left all zeros if the properties cannot be parsed.
     */
    private static Rect sFodLoc = null;
    private static boolean sIsAlphaBuild;
    private static boolean sIsDevelopmentBuild;
    private static boolean sIsFodDevice;
    private static boolean sIsInternationalBuild;
    private static boolean sIsLowRamVersion;
    private static boolean sIsMiuiDefaultLauncher;
    private static boolean sIsMiuiSystem;
    private static boolean sIsStableBuild;
    private static boolean sIsSystemUiModeChanged;
    private static Context sNormalBaseContext;
    private static boolean sNotch;
    private static String sRegion;
    /**
     * Starts at 0, which is not -1, so the launcher does not follow the system mode until a value
     * is set.
     */
    private static int sSelectedAppCompatUiMode;
    private static int sSystemUiMode;
 public static Context getCEBaseContext() {
        return sCEBaseContext;
    }

    public static Rect getFodLoc() {
        return sFodLoc;
    }

    public static Context getNormalBaseContext() {
        return sNormalBaseContext;
    }

    public static String getRegion() {
        return sRegion;
    }

    public static int getSystemUiMode() {
        return sSystemUiMode;
    }

    public static void initDefaultValue() {
        sIsMiuiDefaultLauncher = POCO_PACKAGE_NAME.equals(SystemPropertiesCompat.get(RO_MIUI_PRODUCT_HOME));
        sIsMiuiSystem = !TextUtils.isEmpty(SystemPropertiesCompat.get(RO_MIUI_UI_VERSION_NAME, ""));
        sIsLowRamVersion = Boolean.parseBoolean(SystemPropertiesCompat.get(RO_CONFIG_LOW_RAM));
        sIsAlphaBuild = SystemPropertiesCompat.get("ro.product.mod_device", "").endsWith("_alpha");
        // matches() needs the whole string to fit, so "21.1.5" or "21.1.5-internal" qualify while
        // a longer dotted version string does not.
        sIsDevelopmentBuild = !TextUtils.isEmpty(Build.VERSION.INCREMENTAL) && Build.VERSION.INCREMENTAL.matches("\\d+.\\d+.\\d+(-internal)?");
        // The build type must be "user", and an unset property reads as "unknown" and fails the
        // test.
        sIsStableBuild = "user".equals(SystemPropertiesCompat.get("ro.build.type", "unknown")) && !sIsDevelopmentBuild;
        // Falls back to "CN" when the property is unset.
        sRegion = SystemPropertiesCompat.get("ro.miui.region", "CN");
        sIsInternationalBuild = SystemPropertiesCompat.get("ro.product.mod_device", "").contains("_global");
        // Only MIUI systems can report a notch, and the property must parse to exactly 1.
        sNotch = sIsMiuiSystem && Integer.parseInt(SystemPropertiesCompat.get(RO_MIUI_MOTCH, "0")) == 1;
        sIsFodDevice = TextUtils.equals("true", SystemPropertiesCompat.get("ro.hardware.fp.fod"));
        if (sIsFodDevice) {
            sFodLoc = new Rect();
            String locStr;
            String sizeStr;
            // Android P and later read the vendor-prefixed property names.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                locStr = SystemPropertiesCompat.get("persist.vendor.sys.fp.fod.location.X_Y");
                sizeStr = SystemPropertiesCompat.get("persist.vendor.sys.fp.fod.size.width_height");
            } else {
                locStr = SystemPropertiesCompat.get("persist.sys.fp.fod.location.X_Y");
                sizeStr = SystemPropertiesCompat.get("persist.sys.fp.fod.size.width_height");
            }
            // Location "453,1640" and size "173,173" give Rect(453, 1640, 626, 1813). A null
            // string, a missing comma or a non-number is caught before set() runs, so the Rect
            // keeps its zeros.
            try {
                String[] location = locStr.split(",");
                String[] size = sizeStr.split(",");
                int left = Integer.parseInt(location[0]);
                int top = Integer.parseInt(location[1]);
                int right = Integer.parseInt(size[0]) + left;
                int bottom = Integer.parseInt(size[1]) + top;
                sFodLoc.set(left, top, right, bottom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isAlphaBuild() {
        return sIsAlphaBuild;
    }

    public static boolean isAndroidGoVersion() {
        return sIsLowRamVersion;
    }

    public static boolean isDevelopmentBuild() {
        return sIsDevelopmentBuild;
    }

    public static boolean isFodDevice() {
        return sIsFodDevice;
    }

    public static boolean isFollowSystemUiMode() {
        // -1 is AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM.
        return sSelectedAppCompatUiMode == -1;
    }

    public static boolean isInternationalBuild() {
        return sIsInternationalBuild;
    }

    public static boolean isLauncherInDarkMode() {
        if (isFollowSystemUiMode()) {
            // 2 and 1 are MODE_NIGHT_YES and MODE_NIGHT_NO, which have the same values in
            // UiModeManager and AppCompatDelegate, so either source can be compared.
            return getSystemUiMode() == 2;
        }
        return sSelectedAppCompatUiMode == 2;
    }

    public static boolean isLauncherInLightMode() {
        if (isFollowSystemUiMode()) {
            return getSystemUiMode() == 1;
        }
        return sSelectedAppCompatUiMode == 1;
    }

    public static boolean isMiuiDefaultLauncher() {
        return sIsMiuiDefaultLauncher;
    }

    public static boolean isMiuiSystem() {
        return sIsMiuiSystem;
    }

    public static boolean isNotch() {
        return sNotch;
    }

    public static boolean isStableBuild() {
        return sIsStableBuild;
    }

    public static boolean isSystemUiModeChanged() {
        return sIsSystemUiModeChanged;
    }

    public static boolean needToChangeColorWhenFollowSystem() {
        int appCompatNightMode = AppCompatDelegate.getDefaultNightMode();
        int systemUiMode = getSystemUiMode();
        // True only when AppCompat's default is explicitly no or yes and the system disagrees. For
        // example, default 1 with system 2 gives true; any other default, such as -1, gives false.
        if (appCompatNightMode == AppCompatDelegate.MODE_NIGHT_NO && systemUiMode != UiModeManager.MODE_NIGHT_NO || appCompatNightMode == AppCompatDelegate.MODE_NIGHT_YES && systemUiMode != UiModeManager.MODE_NIGHT_YES) {
            return true;
        }
        return false;
    }
 public static void setCEBaseContext(Context context) {
        sCEBaseContext = context;
    }

    public static void setNormalBaseContext(Context context) {
        sNormalBaseContext = context;
    }

    public static void setSelectedAppCompatUiMode(int uiMode) {
        sSelectedAppCompatUiMode = uiMode;
    }

    /**
     * On the first call the cached mode is 0, so any nonzero result counts as changed. A failure,
     * including a null service, falls back to MODE_NIGHT_NO.
     */
    public static void setSystemUiMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        int uiMetrics;
        try {
            uiMetrics = uiModeManager.getNightMode();
            // The change flag must be computed before the cached value is overwritten.
            sIsSystemUiModeChanged = (sSystemUiMode != uiMetrics);
            sSystemUiMode = uiMetrics;
        } catch (Exception e) {
            e.printStackTrace();
            sIsSystemUiModeChanged = (sSystemUiMode != UiModeManager.MODE_NIGHT_NO);
            sSystemUiMode = UiModeManager.MODE_NIGHT_NO;
        }
    }

}
