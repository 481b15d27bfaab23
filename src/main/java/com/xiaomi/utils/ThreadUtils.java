package com.xiaomi.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs work on the main thread through one shared Handler.
 */
public final class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Always queues the task, even when called on the main thread.
     */
    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    public static void cancel(Runnable task) {
        mainHandler.removeCallbacks(task);
    }

    /**
     * Runs the task at once on the main thread, otherwise queues it there.
     */
    public static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Calls on the main thread and waits for the result. An exception from the callable gives
     * null.
     */
    public static <T> T call(Callable<T> callable) {
        try {
            if (isMainThread()) {
                return callable.call();
            }
            FutureTask<T> task = new FutureTask<>(callable);
            mainHandler.post(task);
            return task.get();
        } catch (Exception e) {
            Logger2.error("ThreadUtils", "call error: " + e);
            return null;
        }
    }
}
