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
    /** The window's soft input resizes for the drawer's search and pans over the home screen. */
    public static boolean sAdjustSoftInput = true;
    /**
     * On the ROM home settings pick among several assistant screens: a row opens the choice
     * (SwitchAssistantSettings) in place of the on/off switch.
     */
    public static boolean assistantSwitchEnabled = true;
    /** The assistant screen is Google's feed, which is switched off without a confirmation. */
    public static boolean googleAssistantEnabled = false;

    /** The ROM's own assistant screen (on the phone maker's ROM only). */
    public static boolean isPersonalAssistantSupported() {
        return com.miui.home.launcher.util.LauncherUtils2.isMiuiSystem();
    }

    /** The launcher's own assistant screen left of the home screen. */
    public static boolean isAssistantHolderSupported() {
        return true;
    }
}
