/*
 * Lazily creates one shared fixed-size thread pool and runs submitted Runnables on it, naming each
 * pool thread with a rising number.
 */
package com.mi.android.pocolauncher.assistant.manager;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AssistTaskManager {

    /**
     * volatile lets the double-checked locking in getInstance hand every thread a fully built
     * instance.
     */
    private static volatile AssistTaskManager instance = null;
    private AtomicInteger threadCounter = new AtomicInteger(1);
    private ExecutorService executor;
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * One thread more than the processor count, so with 8 processors the pool holds up to 9
     * threads, named #1 to #9 as they are created.
     */
    private static final int poolSize = cpuCount + 1;
    private SparseArray<Future> futures = new SparseArray<>();

    private AssistTaskManager() {
        executor = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
            @Override
            public final Thread newThread(Runnable r) {
                return new Thread(r, "AssistTaskManager #" + threadCounter.getAndIncrement());
            }
        });
    }

    public static AssistTaskManager getInstance() {

        if (instance == null) {
            synchronized (AssistTaskManager.class) {
                if (instance == null) {
                    instance = new AssistTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * When every pool thread is busy, the task waits in the pool's unbounded queue rather than
     * being rejected.
     */
    public final void execute(Runnable task) {
        executor.execute(task);
    }


}
