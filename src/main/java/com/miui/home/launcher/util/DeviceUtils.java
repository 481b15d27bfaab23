package com.miui.home.launcher.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.miui.launcher.utils.MiuiSettingsUtils;

/**
 * What the device offers: ROM features and SDK levels.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isMiuiSystem() {
        return LauncherUtils2.isMiuiSystem();
    }

    public static boolean isMiuiRom() {
        return LauncherUtils2.isMiuiSystem();
    }

    public static boolean isGlobalBuild() {
        return Utilities.isGlobalVersion();
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The ROM styles icons through its theme engine.
     */
    public static boolean isIconStyleEnabled() {
        return isMiuiRom();
    }

    public static boolean isMiuiThemeSupported() {
        return isMiuiRom();
    }

    /**
     * The ROM's second space for cloned apps.
     */
    public static boolean isXSpaceSupported() {
        return isMiuiRom() && MiuiSettingsUtils.getBooleanFromFeatureParse("support_xspace", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    public static boolean supportsSystemUiMode() {
        return LauncherUtils2.supportsSystemUiMode();
    }

    public static void setupActivityWindow(Activity activity) {
        LauncherUtils2.setupActivity(activity);
    }

    /**
     * The ROM's launcher names its settings "Home screen"; the global one uses its own title.
     */
    public static boolean useHomeScreenTitle() {
        return !Utilities.isPocoLauncher();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return LauncherUtils2.drawableToBitmap(drawable);
    }
}
