/*
 * Holds the process-wide application Context plus two shared Handlers. One Handler runs on the
 * main looper; the other runs on a background HandlerThread that starts only on first request.
 * setAppContext must run before getAppContext is read, because SharedPreferencesWrapper's
 * constructor dereferences it.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class AppContextHolder {

    /**
     * Stays null until setAppContext is called; volatile so a value set on one thread is seen by
     * readers on others.
     */
    private static volatile Context appContext;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler backgroundHandler;
    private static HandlerThread backgroundThread = new HandlerThread("background_task");

    private AppContextHolder() {
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = MiuiDeviceUtils.resolveAppContext(context);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Starts the thread only if it isn't alive and builds the Handler once, so later calls return
     * the same instance.
     */
    public static synchronized Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            synchronized (AppContextHolder.class) {
                if (backgroundHandler == null) {
                    if (!backgroundThread.isAlive()) {
                        backgroundThread.start();
                    }
                    backgroundHandler = new Handler(backgroundThread.getLooper());
                }
            }
        }
        return backgroundHandler;
    }
}
