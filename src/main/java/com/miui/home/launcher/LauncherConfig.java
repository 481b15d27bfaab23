package com.miui.home.launcher;

/**
 * Switches of the launcher's build: what the home screen offers on this device.
 */
public final class LauncherConfig {
    private LauncherConfig() {
    }

    /** The edit mode's menu sits at the top of the screen. */
    public static boolean isEditTopMenuEnabled() {
        return true;
    }

    /** The launcher's own gadgets (clock, search, clean) can be put on the home screen. */
    public static boolean isGadgetSupported() {
        return true;
    }

    public static boolean isCompactGrid() {
        return GridUtils.isCompactLayout();
    }
}
