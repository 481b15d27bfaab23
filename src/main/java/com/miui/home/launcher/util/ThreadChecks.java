/*
 * Assertion helpers that throw IllegalStateException. The main-thread check compares the calling
 * thread's looper with the main looper, so a thread with no looper fails it.
 */
package com.miui.home.launcher.util;

import android.os.Looper;

public final class ThreadChecks {
    public static void assertOnMainThread() {
        if (!isMainThread(Looper.getMainLooper())) {
            throw new IllegalStateException();
        }
    }

    public static void assertNotNull(Object value) {
        if (value == null) {
            throw new IllegalStateException();
        }
    }

    private static boolean isMainThread(Looper looper) {
        return Looper.myLooper() == looper;
    }
}
