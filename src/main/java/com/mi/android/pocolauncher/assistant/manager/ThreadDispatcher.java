/*
 * Enum singleton that sends background work to the shared AssistTaskManager pool and posts
 * main-thread work through a Handler bound to the main Looper.
 */
package com.mi.android.pocolauncher.assistant.manager;

import android.os.Handler;
import android.os.Looper;

public enum ThreadDispatcher {


    Instance;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Does exactly what runInBackground does; both hand the task to the same pool.
     */
    public final void runInBackgroud(Runnable runnable) {

        AssistTaskManager.getInstance().execute(runnable);
    }


    public final void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }


    public final void runInBackground(Runnable runnable) {
        AssistTaskManager.getInstance().execute(runnable);
    }


}
