/*
 * Runs tasks on one shared HandlerThread named IOThread, either at once or after a fixed 500 ms
 * delay. Both entry points take the class lock, make sure a live thread and its Handler exist, and
 * then post the task. Each task is wrapped in a TimedRunnable that logs its start and end and
 * warns when it takes 200 ms or more.
 */
package com.xiaomi.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.miui.zeus.logger.Logger;

public class BackgroundExecutor {
    private static HandlerThread handlerThread;
    private static Handler handler;

    private BackgroundExecutor() {
    }

    /**
     * Callers must hold the class lock, as both post methods do. A thread that has quit is
     * replaced together with its Handler, so later posts go to the new looper.
     */
    private static void ensureHandlerThread() {
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("IOThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
    }

    public static void post(Runnable task) {
        synchronized (BackgroundExecutor.class) {
            ensureHandlerThread();
            handler.post(new TimedRunnable(task));
        }
    }

    /**
     * 延时执行
     */
    public static void postDelayed(Runnable task) {
        synchronized (BackgroundExecutor.class) {
            ensureHandlerThread();
            handler.postDelayed(new TimedRunnable(task), 500);
        }
    }

    static final class TimedRunnable implements Runnable {
        private Runnable task;

        TimedRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public final void run() {
            if (task == null) {
                return;
            }

            long beginTime = System.currentTimeMillis();
            Logger.d("BackgroundThread", "IOThread task run start");
            // If the task throws, the end log and the slow-task warning are skipped.
            task.run();
            long endTime = System.currentTimeMillis();
            Logger.d("BackgroundThread", "IOThread task run end");

            if (endTime - beginTime >= 200) {
                Logger.w("BackgroundThread", "IOThread task spent exceed 200 millis");
            }
        }
    }
}
