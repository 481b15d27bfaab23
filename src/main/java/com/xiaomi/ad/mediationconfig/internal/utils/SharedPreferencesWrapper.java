/*
 * Opens a private SharedPreferences file with one shared Editor. It also offers a bounded wait for
 * background reads and a Runnable that commits that Editor synchronously.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.zeus.logging.ZeusLogger;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class SharedPreferencesWrapper {

    SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * Captured once at class load from TimeConstants.MILLIS_PER_SECOND, so it is 1000 ms.
     */
    private static final int timeoutMillis = TimeConstants.MILLIS_PER_SECOND;

    public SharedPreferencesWrapper(String fileName) {
        preferences = AppContextHolder.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Runs the task on the cached pool and waits up to one second; on timeout, interruption or
     * failure it logs and returns the fallback value, and the task keeps running.
     */
    public static <V> V runWithTimeout(FutureTask<V> futureTask, V value) {
        ThreadPools.CACHED_THREAD_POOL.execute(futureTask);
        try {
            return futureTask.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            ZeusLogger.logException("SharedPreferencesWrapper", "getCommonReturnValue exception", e);
        }
        return value;
    }

    public Runnable commitRunnable = new ThrowableCaughtRunnable2("SharedPreferencesWrapper", "Sync write exception") {
        @Override
        protected void runTask() {
            editor.commit();
        }
    };
}
