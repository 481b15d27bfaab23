/*
 * Abstract process-wide tracker of app installs in progress, keyed by package name. getInstance
 * creates one implementation on first use under a lock: the PackageInstaller session-based one on
 * API 21 and later, otherwise the no-op legacy one. Every later caller gets that same object, and
 * the context passed on later calls is ignored.
 */
package com.miui.home.launcher.install;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.HashMap;

public abstract class PendingInstallTracker {
    private static PendingInstallTracker instance;
    private static final Object lock = new Object();

    /**
     * Snapshot of one install: label, progress as a whole percent from 0 to 100, and styled icon.
     */
    public static final class PendingInstallInfo {
        public CharSequence label;
        public int progress;
        public Drawable icon;
        PendingInstallInfo(CharSequence l, int p, Drawable i) {
            this.label = l;
            this.progress = p;
            this.icon = i;
        }
    }

    public abstract HashMap<String, PendingInstallInfo> getPendingInstalls();

    public abstract void removeTrackedPackage(String str);

    public abstract void addTrackedPackage(String str);

    public static PendingInstallTracker getInstance(Context context) {
        PendingInstallTracker pendingInstallTracker;
        synchronized (lock) {
            if (instance == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    instance = new SessionPendingInstallTracker(context);
                } else {
                    instance = new LegacyPendingInstallTracker();
                }
            }
            pendingInstallTracker = instance;
        }
        return pendingInstallTracker;
    }
}
