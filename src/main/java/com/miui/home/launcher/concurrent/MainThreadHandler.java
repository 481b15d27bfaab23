/*
 * Builds a ThreadHandler on the process's main looper.
 */
package com.miui.home.launcher.concurrent;

import android.os.Looper;

public final class MainThreadHandler extends ThreadHandler {
    public MainThreadHandler() {
        super(Looper.getMainLooper());
    }
}
