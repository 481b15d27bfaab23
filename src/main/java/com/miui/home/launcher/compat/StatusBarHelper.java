package com.miui.home.launcher.compat;

import android.os.Build;
import android.view.View;
import android.view.Window;

import com.miui.launcher.utils.MiuiWindowManagerUtils;

import java.lang.ref.WeakReference;

/**
 * Status-bar icon colour. "Light" status bar means dark icons, for a light background. The
 * launcher's window is remembered by applyDarkStyle, so setLightMode and resetStatusBar act on it.
 */
public final class StatusBarHelper {
    private static WeakReference<Window> sLauncherWindow = new WeakReference<>(null);
    private static boolean sDarkStyle;

    private StatusBarHelper() {
    }

    /**
     * Remembers the launcher's window and its style: dark means light icons.
     */
    public static void applyDarkStyle(Window window, boolean dark) {
        sLauncherWindow = new WeakReference<>(window);
        sDarkStyle = dark;
        setLightStatusBar(window, !dark, true);
    }

    public static void setLightMode(boolean light) {
        Window window = sLauncherWindow.get();
        if (window != null) {
            setLightStatusBar(window, light, true);
        }
    }

    public static void updateStatusBar(boolean light) {
        setLightMode(light);
    }

    /**
     * Back to the style applyDarkStyle set.
     */
    public static void resetStatusBar() {
        setLightMode(!sDarkStyle);
    }

    /**
     * Sets or clears the light-status-bar flag; keepOtherFlags false also clears the other UI
     * flags. Below API 23 the ROM's dark-mode bit is used.
     */
    public static void setLightStatusBar(Window window, boolean light, boolean keepOtherFlags) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLightStatusBarLegacy(window, light);
            return;
        }
        View decor = window.getDecorView();
        int flags = keepOtherFlags ? decor.getSystemUiVisibility() : 0;
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setLightStatusBarLegacy(Window window, boolean light) {
        MiuiWindowManagerUtils.changeStatusBarMode(window, light);
    }

    public static void setMiuiStatusBarDarkMode(Window window, boolean darkIcons) {
        setLightStatusBarLegacy(window, darkIcons);
    }

    public static void setStatusBarDarkMode(Window window, boolean darkIcons, boolean keepOtherFlags) {
        setLightStatusBar(window, darkIcons, keepOtherFlags);
    }
}
