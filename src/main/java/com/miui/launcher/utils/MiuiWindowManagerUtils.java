/*
 * Adjusts window and status-bar state and reads display facts from the window manager service.
 * changeStatusBarMode chooses by API level between a ROM extra-flag bit and the standard
 * light-status-bar flag. The extraFlags field and setExtraFlags exist only on this ROM's platform
 * classes, so both are reached through reflection. The service queries catch every exception and
 * return null or false, so callers never see the error.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.MiuiWindowManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.mi.android.globallaunches.commonlib.util.ReflectUtils;

public class MiuiWindowManagerUtils {
    /**
     * changeStatusBarMode sets and clears this same bit on pre-23 builds, where -17 is its
     * complement; for extraFlags 17 (0x11), a call with light false leaves 1.
     */
    public static final int EXTRA_FLAG_STATUS_BAR_DARK_MODE = 16;
    public static final int EXTRA_FLAG_STATUS_BAR_TRANSPARENT = 1;
    private static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 8192;

    /**
     * Pre-23 uses the extra dark-mode bit, later versions the light-status-bar UI flag; light sets the
     * bit and !light clears it, leaving other bits as they were.
     */
    public static void changeStatusBarMode(Window targetWindow, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WindowManager.LayoutParams attributes = targetWindow.getAttributes();
            // extraFlags is the ROM's field on LayoutParams, so it is reached by reflection.
            Object value = ReflectUtils.getFieldValue(attributes, "extraFlags");
            // A missing field or a failed read comes back as a non-Integer and counts as 0, so the
            // call then writes 16 or 0.
            int extraFlags = value instanceof Integer ? (Integer) value : 0;
            ReflectUtils.setFieldValue(attributes, "extraFlags", light ? extraFlags | 16 : extraFlags & -17);
            targetWindow.setAttributes(attributes);
            return;
        }
        int systemUiVisibility = targetWindow.getDecorView().getSystemUiVisibility();
        targetWindow.getDecorView().setSystemUiVisibility(light ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static Point getInitialDisplaySize() {
        try {
            Point point = new Point();
            // Asks for display 0, the default display; any failure yields null, so callers must
            // check the result before using the point.
            WindowManagerGlobal.getWindowManagerService().getInitialDisplaySize(0, point);
            return point;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getLayer(Context context, int type) {
        return MiuiWindowManager.getLayer(context, type);
    }

    public static boolean hasNavigationBar() {
        try {
            return WindowManagerGlobal.getWindowManagerService().hasNavigationBar(Display.DEFAULT_DISPLAY);
        } catch (Exception e) {
            Log.d("Launcher.WinManagerUtil", "Fail at hasNavigationBar()", e);
            // A failed service call is logged and reported as no navigation bar.
            return false;
        }
    }

    public static void setExtraFlag(Window window, int flags, int mask) {
        // Window.setExtraFlags is the ROM's method, so it is reached by reflection.
        ReflectUtils.invokeMethod(window, "setExtraFlags", new Class[]{int.class, int.class}, new Object[]{flags, mask});
    }
}
