package com.miui.home.launcher.gadget;

/** What the gadgets need from the launcher. */
public final class GadgetUtils {
    private GadgetUtils() {
    }

    /** Clocks follow a time-zone change only where the dual clock can show. */
    public static boolean needsTimeZoneUpdates() {
        return DualClockHelper.isSupported();
    }
}
