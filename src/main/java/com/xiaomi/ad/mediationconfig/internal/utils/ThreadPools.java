/*
 * Shared executors: the cached pool adds threads on demand, while the single-thread executor runs
 * tasks one at a time in submission order.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {

    public static final ExecutorService CACHED_THREAD_POOL = Executors.newCachedThreadPool();
    public static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

}
