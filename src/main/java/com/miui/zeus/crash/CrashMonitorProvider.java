package com.miui.zeus.crash;

public final class CrashMonitorProvider {

    /**
     * Always returns the same CrashHandler singleton. It should be configured before start is
     * called.
     */
    public static ConfigBuilder getCrashMonitor() {
        return CrashHandler.getInstance();
    }
}
