/*
 * Lazily created process-wide singleton that holds a fixed thread pool for background work and a
 * Handler bound to the main looper, used to post results back to the UI thread.
 */
package com.mi.android.pocolauncher.assistant.stock.task;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务管理类.
 *
 */

public final class TaskManager {

    private final static int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * One thread more than the core count, so e.g. 4 cores give 5 threads; the fixed pool creates
     * them as tasks arrive.
     */
    private final static int poolSize = cpuCount + 1;

    private static TaskManager instance;

    private static AtomicInteger threadCounter = new AtomicInteger(1);

    private static SparseArray<Future> futures = new SparseArray();

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    private ExecutorService executor = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Threads are named "AssistTask #1", "AssistTask #2" and so on, numbered by the static
            // counter.
            return new Thread(r, "AssistTask #"
                    + threadCounter.getAndIncrement());
        }
    });


    private TaskManager() {
    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first calls still
     * get a single instance.
     */
    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

}
