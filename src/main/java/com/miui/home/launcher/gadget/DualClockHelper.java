/*
 * Decides whether a dual clock should be shown and swaps clock gadget files to match. Dual clock
 * counts as enabled only on MIUI with the feature available, the auto_dual_clock system setting
 * on, and a resident time zone that differs from the current one. refreshDualClockFiles() walks
 * each clock size's config directory, deletes prefixed files older than either the saved toggle
 * time or a per-size system setting, and refills each one with the bundled dual clock file or the
 * theme's clock resource.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.util.FileUtils2;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

public final class DualClockHelper {
    /**
     * Clock sizes handled here; getDualClockFile() maps 6 and 8 to the 2x4 and 3x4 dual clock
     * files.
     */
    private static final int[] gadgetSizes = new int[]{6, 8};

    public static boolean isSupported() {
        return LauncherUtils2.isMiuiSystem() && LauncherUtils2.sDualClockAvailable;
    }

    public static boolean isDualClockEnabled() {
        Context context = MainApplication.getInstance();
        boolean enable = LauncherUtils2.isMiuiSystem() && LauncherUtils2.sDualClockAvailable && MiuiSettingsUtils.getBooleanFromSystem(context.getContentResolver(), "auto_dual_clock", false);
        Log.d("Launcher.DualClock", "isDualClockEnable:" + enable);
        if (!enable) {
            return false;
        }
        TimeZone calendarZone = Calendar.getInstance().getTimeZone();
        String residentTimeZone = MiuiSettingsUtils.getStringFromSystem(MainApplication.getInstance().getContentResolver(), "resident_timezone");
        Log.d("Launcher.DualClock", "current:" + calendarZone.getID() + ",resident:" + residentTimeZone);
        // True only when both IDs are non-empty and differ: current Asia/Shanghai with resident
        // Europe/London gives true, while equal or missing IDs give false.
        return (TextUtils.isEmpty(residentTimeZone) || TextUtils.isEmpty(calendarZone.getID()) || TextUtils.equals(calendarZone.getID(), residentTimeZone)) ? false : true;
    }

    /**
     * Compared directly with files' lastModified() in refreshDualClockFiles(), so it must be epoch
     * milliseconds.
     */
    public static void saveLastChangeTime(long time) {
        DefaultPrefManager.sInstance.putLong("last_change_dual_clock_enable", time);
    }

    // Replaces outdated clock files with the dual clock or the theme's clock
    public static boolean refreshDualClockFiles(Context context) {
        boolean isDualClockEnabled = isDualClockEnabled();
        boolean result = false;
        for (int gadgetSize : gadgetSizes) {
            File[] files;
            ConfigableGadget.GadgetPaths gp = new ConfigableGadget.GadgetPaths(gadgetSize);
            File lastChangeDir = new File(gp.getConfigDir(context));
            if (lastChangeDir.isDirectory()) {
                files = lastChangeDir.listFiles();
                if (files != null) {
                    String key = "clock_changed_time_" + gp.getKey();
                    // A missing per-size setting reads as 0, which alone never marks a file stale.
                    long clockChangedTime = Settings.System.getLong(context.getContentResolver(), key, 0);
                    long lastChangeDualClockTime = DefaultPrefManager.sInstance.getLong("last_change_dual_clock_enable", 0);
                    String clockPrefix = gp.getFilePrefix();
                    for (File file : files) {
                        String filename = file.getName();
                        long clockTime = file.lastModified();
                        // Example: a file modified at 1000 with a saved toggle time of 2000 is
                        // stale. Short-circuiting means delete() is tried only on stale prefixed
                        // files, and a failed delete skips the refill.
                        if (filename.startsWith(clockPrefix) && ((clockTime < lastChangeDualClockTime || clockTime < clockChangedTime) && file.delete())) {
                            boolean hasThemeFile = new File(gp.getThemeFilePath()).exists();
                            boolean copyResult;
                            boolean hasDualClock = hasDualClockFile(gadgetSize);
                            // The bundled dual clock is used only when no theme clock file exists,
                            // so a theme clock takes precedence.
                            if (isDualClockEnabled && !hasThemeFile && hasDualClock) {
                                copyResult = FileUtils2.copyFile(getDualClockFile(gadgetSize), file);
                            } else {
                                String parent = gp.getThemeFilePath();
                                copyResult = LauncherUtils2.copyThemeResource(file.getAbsolutePath(), parent, parent);
                            }
                            Log.d("Launcher.DualClock", "shouldUseDualClock:" + isDualClockEnabled + ",hasThemeFile:" + hasThemeFile + ",hasDualClockFile:" + hasDualClock + ",result:" + copyResult + ",gadget:" + gadgetSize);
                            // Reports true once any file was deleted, even if the copy that
                            // followed failed.
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    static boolean hasDualClockFlag(File mrcFile) {
        return new GadgetInfo(Uri.fromFile(mrcFile)).getBoolean("dualClock");
    }

    /**
     * Copies mrcFile onto targetFile; the argument order is the reverse of FileUtils2.copyFile().
     */
    static boolean copyThemeFile(File targetFile, File mrcFile) {
        return FileUtils2.copyFile(mrcFile, targetFile);
    }

    static boolean hasDualClockFile(int size) {
        File dualClockFile = getDualClockFile(size);
        return dualClockFile != null && dualClockFile.exists();
    }

    static File getDualClockFile(int size) {
        if (size == 6) {
            return new File("/system/media/theme/.data/content/dual_clock_2x4/dual_clock.mrc");
        }
        if (size == 8) {
            return new File("/system/media/theme/.data/content/dual_clock_3x4/dual_clock.mrc");
        }
        // Any other size yields null, which hasDualClockFile() treats as absent.
        return null;
    }
}
