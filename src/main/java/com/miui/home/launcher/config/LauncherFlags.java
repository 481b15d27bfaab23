package com.miui.home.launcher.config;

/**
 * Mutable static switches shared by the whole process; these values hold until something assigns
 * new ones.
 */
public final class LauncherFlags {
    public static boolean sDebugMode = false;
    public static boolean sEnableAnimation = false;
    public static boolean sEnableDrag = true;
    public static boolean sEnableWidgets = false;
    public static boolean sShowHotseat = true;
    public static boolean sSkipCheck = false;
    public static boolean sTestMode = true;
    public static boolean sUseFastPath = true;
}
