/*
 * throwIfNotOnMainThread throws IllegalStateException on any thread whose looper is not the main
 * looper, including threads with none.
 */
package com.miui.zeus.volley.toolbox;

import android.os.Looper;

public final class Threads {
    private Threads() {
    }

    public static void throwIfNotOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the main thread.");
        }
    }
}
