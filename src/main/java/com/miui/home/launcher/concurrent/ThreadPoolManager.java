/*
 * Holds, as an enum singleton, one executor for database work: with at most one thread and an
 * unbounded queue, tasks run one at a time in submit order, and the idle thread ends after 60
 * seconds.
 */
package com.miui.home.launcher.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum ThreadPoolManager {
    sInstance;

    private Executor mDbExecutor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());

    public final Executor getDbExecutor() {
        return this.mDbExecutor;
    }
}
