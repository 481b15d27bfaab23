package com.miui.home.launcher.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A handler of one looper's thread that can also run a task there and hand back its result.
 */
public class ThreadHandler extends Handler {

    public ThreadHandler(Looper looper) {
        super(looper);
    }

    /**
     * Runs the task on this handler's thread, at once when called from that thread. The future
     * gives the result, or the task's exception wrapped in an ExecutionException.
     */
    public <T> Future<T> submit(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        if (Looper.myLooper() == getLooper()) {
            future.run();
        } else {
            post(future);
        }
        return future;
    }
}
