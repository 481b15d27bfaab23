/*
 * Process-wide holder for the application context, a main-thread handler and a lazily started
 * background handler; SdkConfig.initialize sets the context, and getApplicationContext passes the
 * stored value through AppUtils.requireContext before returning it.
 */
package com.miui.zeus.columbus.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.miui.zeus.columbus.util.AppUtils;

public class GlobalHolder {
    private static volatile Context sAppContext = null;
    private static volatile Handler sBackgroundHandler = null;
    private static volatile Handler sUIHandler = new Handler(Looper.getMainLooper());
    private static volatile HandlerThread sHandlerThread = new HandlerThread("background_task");

    private GlobalHolder() { }

    public static void setApplicationContext(Context context) {
        GlobalHolder.sAppContext = context;
    }

    /**
     * Starts the shared "background_task" thread on first call and builds one handler on its
     * looper; later calls return the same handler, and the isAlive check keeps start from being
     * called twice.
     */
    public static synchronized Handler getBackgroundHandler() {
        if (sBackgroundHandler == null) {
            synchronized (GlobalHolder.class) {
                if (sBackgroundHandler == null) {
                    if (!sHandlerThread.isAlive()) {
                        sHandlerThread.start();
                    }
                    sBackgroundHandler = new Handler(sHandlerThread.getLooper());
                }
            }
        }
        return sBackgroundHandler;
    }

    public static Handler getUIHandler() {
        return sUIHandler;
    }

    public static Context getApplicationContext() {
        return AppUtils.requireContext(sAppContext);
    }
}
