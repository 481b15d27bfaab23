package com.miui.zeus.columbus.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background pools: executor for ad loads and tracking, ioExecutor for banner requests and
 * jumps, workExecutor for building image banners.
 */
public final class AsyncExecutors {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final ExecutorService ioExecutor = Executors.newCachedThreadPool();
    public static final ExecutorService workExecutor = Executors.newCachedThreadPool();

    private AsyncExecutors() {
    }
}
