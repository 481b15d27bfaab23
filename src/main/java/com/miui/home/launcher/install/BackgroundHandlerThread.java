/*
 * Lazily starts one background handler thread named "Launcher.Background" and hands out a single
 * Handler bound to its looper, so callers can queue work off the main thread.
 */
package com.miui.home.launcher.install;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundHandlerThread extends HandlerThread {
    private static Handler handler;

    private BackgroundHandlerThread() {
        super("Launcher.Background", 0);
    }

    public static Handler getHandler() {
        // Locking on the class keeps two concurrent first calls from starting two threads.
        synchronized (BackgroundHandlerThread.class) {
            if (handler == null) {
                BackgroundHandlerThread thread = new BackgroundHandlerThread();
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            return handler;
        }
    }

    public static void post2(Runnable r) {
        getHandler().post(r);
    }
}
