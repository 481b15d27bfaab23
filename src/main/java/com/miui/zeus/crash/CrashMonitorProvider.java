package com.miui.zeus.crash;

import android.content.Context;

import com.miui.zeus.common.GlobalHolder2;

public final class CrashMonitorProvider {

    /**
     * Must run before start, which keeps its counters in preferences of this context.
     */
    public static void init(Context context) {
        GlobalHolder2.init(context);
    }

    /**
     * Always returns the same CrashHandler singleton. It should be configured before start is
     * called.
     */
    public static ConfigBuilder getCrashMonitor() {
        return CrashHandler.getInstance();
    }
}
