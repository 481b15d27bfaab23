package com.miui.home.launcher;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Parties told when the launcher activity goes away: one primary listener and weakly held
 * others. One registry per process.
 */
final class LauncherListenerRegistry {
    interface Listener {
        void onLauncherDestroyed();
    }

    private static LauncherListenerRegistry sInstance;

    final List<WeakReference<Listener>> listeners = new ArrayList<>();
    Listener primaryListener;
    Launcher launcher;

    private LauncherListenerRegistry() {
    }

    static synchronized LauncherListenerRegistry getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherListenerRegistry();
        }
        return sInstance;
    }

    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }
}
