/*
 * Answers static questions about which launcher flavour is running, what the device and OS level
 * support, and this app's own process, version and install facts. It also holds small helpers for
 * bitmaps, drawables, toasts and accessibility. Most flavour checks build on isMiuiRom, which
 * defers to LauncherUtils2. The launcher flavour needs both that ROM and a system-app install, and
 * the global flavour is its exact complement. Checks that need a context without taking one read
 * AppContextHolder.context and give a neutral answer while it is null.
 */
package com.miui.home.launcher.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManagerGlobal;

import com.mi.android.globallaunches.commonlib.SystemPropertiesCompat;
import com.mi.android.globallaunches.commonlib.interfaces.supplier.Supplier;
import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.globallaunches.commonlib.util.ReflectUtils;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;

/**
 * Build flavour, process and app-version facts of the launcher. The flavour follows the device:
 * installed in the phone maker's ROM's system image it is the ROM's launcher, anywhere else the global one.
 */
public final class Utilities {
    private static final String TAG = "Utilities";

    /**
     * These SDK checks are worked out once, when the class loads, and never change afterwards.
     */
    public static final boolean SUPPORTS_DISPLAY_CUTOUT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public static final boolean SUPPORTS_USER_UNLOCK = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean SUPPORTS_MULTI_WINDOW = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    /**
     * Only the exact string "true" counts; "false" is passed as the fallback, so a missing
     * property reads as not lite.
     */
    public static final boolean IS_LITE_VERSION = "true".equals(SystemPropertiesCompat.get("ro.config.low_ram", "false"));
    /**
     * Public and writable from any class; it starts out true.
     */
    public static boolean sAsyncRefreshEnabled = true;

    private Utilities() {
    }

    public static boolean isMiuiRom() {
        return LauncherUtils2.isMiuiSystem();
    }

    /**
     * Both conditions must hold: on the ROM but installed as an ordinary app, this is false.
     */
    public static boolean isMiuiLauncher() {
        return isMiuiRom() && LauncherUtils2.isSystemApp();
    }

    public static boolean isPocoLauncher() {
        // This is the exact complement of isMiuiLauncher, so the ROM with a non-system install
        // also lands here.
        return !isMiuiLauncher();
    }

    public static boolean isSystemLauncher() {
        return LauncherUtils2.isSystemLauncher();
    }

    /**
     * A global ROM build, or any device that is not on the phone maker's ROM.
     */
    public static boolean isGlobalVersion() {
        // Off the ROM the property is never read. On the ROM a property such as "x_global" gives
        // true, and the empty fallback gives false.
        return !isMiuiRom() || SystemPropertiesCompat.get("ro.product.mod_device", "").contains("_global");
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isWriteSettingsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNotificationBadgeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isNewInstallIndicatorSupported() {
        return true;
    }

    public static boolean supportsMamlThreadPause() {
        return isMiuiRom();
    }

    public static boolean shouldFollowSystemUiMode() {
        return LauncherUtils2.supportsSystemUiMode();
    }

    public static boolean isDefaultPromptDisabled() {
        return LauncherUtils2.shouldSkipDefaultPrompt();
    }

    public static boolean isGuideTipDisabled() {
        return LauncherUtils2.isGuideDisabled();
    }

    /**
     * Remote defaults are applied except in restricted regions.
     */
    public static boolean shouldApplyRemoteDefaults(Context context) {
        return !LocaleUtils.isRestrictedRegion(context);
    }

    /**
     * On the phone maker's ROM the ROM restarts the launcher after an upgrade; elsewhere it upgrades at once.
     */
    public static boolean shouldRecreate() {
        // This is the inverse of isMiuiRom, so it is true exactly when the ROM does not handle the
        // restart.
        return !isMiuiRom();
    }

    /**
     * The package whose home screen this process shows: its own.
     */
    public static String getDesiredHomePackage() {
        Context context = AppContextHolder.context;
        // This returns null until the holder has a context, and callers must handle that.
        return context == null ? null : context.getPackageName();
    }

    public static boolean isForeignHomePackage(String homePackage) {
        String desired = getDesiredHomePackage();
        // A null on either side gives false, so an unknown home package never counts as foreign.
        // Example: desired "a.b" and home "c.d" give true.
        return homePackage != null && desired != null && !homePackage.equals(desired);
    }

    /**
     * A launcher started for another home package restarts into the desired one.
     */
    public static boolean needsRestart(String homePackage) {
        return isForeignHomePackage(homePackage);
    }

    /**
     * Moves the launcher's preferences into device-protected storage, where they are read before
     * the user unlocks.
     */
    public static void migrateSettings(Context context) {
        // Device-protected storage needs API 24 (N). A context that is already device-protected is
        // skipped, because it would otherwise move the file onto itself. The file name must match
        // the one the preferences are opened with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !context.isDeviceProtectedStorage()) {
            context.createDeviceProtectedStorageContext().moveSharedPreferencesFrom(context, "launcher_sharedpreference");
        }
    }

    /**
     * Tells the other apps that the user came back to the home screen.
     */
    public static void notifyBackHome(Context context) {
        // The broadcast is sent without extras and without a receiver permission.
        context.sendBroadcast(new Intent("com.miui.home.action.BACK_HOME"));
    }

    /**
     * Hands the app-transition callback to the ROM's window manager; other devices have none.
     */
    public static void registerAppTransitionHelper(Context context, IMiuiAppTransitionAnimationHelper helper) {
        // Off the ROM, or with a null helper, this returns quietly without touching the window
        // manager.
        if (!isMiuiRom() || helper == null) {
            return;
        }
        try {
            Object wms = WindowManagerGlobal.getWindowManagerService();
            // The method is found by name and the signature (helper, int), and 0 is passed for the
            // int.
            ReflectUtils.invokeMethod(wms, "registerMiuiAppTransitionAnimationHelper",
                    new Class[]{IMiuiAppTransitionAnimationHelper.class, int.class}, new Object[]{helper, 0});
        } catch (RuntimeException e) {
            // Any RuntimeException from the lookup or the call is only logged, so the caller
            // carries on without the helper.
            Log.w(TAG, "registerAppTransitionHelper failed", e);
        }
    }

    // ---- process and version ----

    public static String getProcessName(Context context) {
        // From API 28 the name comes straight from the platform. Older versions search the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // The package name is the fallback when the manager or its list is null or no entry
        // matches.
        return context.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        // An empty name also counts as the main process. Example: "pkg:widget" differs from "pkg"
        // and gives false.
        return TextUtils.isEmpty(name) || name.equals(context.getPackageName());
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // This returns null when the package lookup throws NameNotFoundException, and each
            // caller below maps that null to 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static int getAppVersion(Context context) {
        // This is the same value as getVersionCode.
        return getVersionCode(context);
    }

    public static long getFirstInstallTime(Context context) {
        PackageInfo info = packageInfo(context);
        // Both times are epoch milliseconds, and 0 means the package info was unavailable.
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getLastUpdateTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.lastUpdateTime;
    }

    // ---- drawing and ui ----

    /**
     * A new bitmap, or null when the size is empty or memory runs out.
     */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config) {
        // A zero or negative size returns null before createBitmap, which would throw for it.
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "createBitmapSafely " + width + "x" + height + " failed", e);
            return null;
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static int dpToPx(float dp) {
        // The dp value from LauncherUtils2 is rounded to the nearest whole pixel.
        return Math.round(LauncherUtils2.dp(dp));
    }

    public static void showToast(Context context, int resId, int duration) {
        LauncherUtils2.showToast(context, resId, duration);
    }

    public static boolean isAccessibilityEnabled() {
        Context context = AppContextHolder.context;
        // Before a context exists this reports accessibility as off.
        if (context == null) {
            return false;
        }
        android.view.accessibility.AccessibilityManager manager =
                (android.view.accessibility.AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }

    public static void announce(Supplier<? extends CharSequence> text) {
        LauncherUtils2.announce(text);
    }

    public static void announceForAccessibility(Supplier<? extends CharSequence> text) {
        // This does the same thing as announce.
        LauncherUtils2.announce(text);
    }
}
