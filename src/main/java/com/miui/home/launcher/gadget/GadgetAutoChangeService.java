package com.miui.home.launcher.gadget;

import android.content.Context;
import android.os.AsyncTask;

/** Brings the clock gadgets' theme files up to date (dual clock or theme clock) once home is ready. */
public final class GadgetAutoChangeService {
    private GadgetAutoChangeService() {
    }

    public static void start(Context context) {
        if (DualClockHelper.isSupported()) {
            Context app = context.getApplicationContext();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> DualClockHelper.refreshDualClockFiles(app));
        }
    }
}
