/*
 * Tracks install sessions through the platform PackageInstaller. Callers add or remove package
 * names; the session callback, run on the shared background thread, re-reads each changed session
 * and, for tracked packages only, posts a PendingAppUpdateRunnable to the main looper with the
 * label and percent. getPendingInstalls separately builds a snapshot of every session that has a
 * package name, tracked or not, with styled icons.
 */
package com.miui.home.launcher.install;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;

import java.util.HashMap;
import java.util.HashSet;

import miui.content.res.IconCustomizer;

public final class SessionPendingInstallTracker extends PendingInstallTracker {
    Context context;
    private Handler handler;
    private final PackageInstaller installer;
    private final PackageInstaller.SessionCallback sessionCallback = new PackageInstaller.SessionCallback() {
        // A session with no info or no package name is ignored, e.g. one that no longer exists;
        // progress becomes a truncated percent, so 0.456 posts 45.
        private void updateSessionProgress(int sessionId) {
            PackageInstaller.SessionInfo info = SessionPendingInstallTracker.this.installer.getSessionInfo(sessionId);
            if (info == null || info.getAppPackageName() == null) {
                return;
            }
            if (SessionPendingInstallTracker.this.trackedPackages.contains(info.getAppPackageName())) {
                CharSequence label = info.getAppLabel();
                // An empty or null label falls back to the localized downloading status string.
                if (TextUtils.isEmpty(label)) {
                    label = MainApplication.getCurrentDelegate().getString(R.string.status_downloading);
                }
                SessionPendingInstallTracker.this.handler.post(new PendingAppUpdateRunnable(SessionPendingInstallTracker.this, info.getAppPackageName(), label.toString(), (int) (info.getProgress() * 100.0f)));
            }
        }

        // Every callback, finish included, just re-reads the session, so the update reflects its
        // current state rather than the callback's arguments.
        @Override
        public final void onCreated(int sessionId) {
            updateSessionProgress(sessionId);
        }

        @Override
        public final void onBadgingChanged(int sessionId) {
            updateSessionProgress(sessionId);
        }

        @Override
        public final void onFinished(int sessionId, boolean success) {
            updateSessionProgress(sessionId);
        }

        @Override
        public final void onProgressChanged(int sessionId, float progress) {
            updateSessionProgress(sessionId);
        }

        @Override
        public final void onActiveChanged(int sessionId, boolean active) {
            updateSessionProgress(sessionId);
        }
    };
    /**
     * Package names whose sessions produce launcher updates; sessions of other packages are
     * ignored by the callback.
     */
    private final HashSet<String> trackedPackages;

    SessionPendingInstallTracker(Context context) {
        this.context = context;
        this.trackedPackages = new HashSet<>();
        this.installer = this.context.getPackageManager().getPackageInstaller();
        // Session callbacks run on the shared background thread; UI work moves to the main looper
        // through the handler created next.
        this.installer.registerSessionCallback(this.sessionCallback, BackgroundHandlerThread.getHandler());
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final HashMap<String, PendingInstallInfo> getPendingInstalls() {
        HashMap<String, PendingInstallInfo> installs = new HashMap<>();
        // Sessions without a package name are skipped; a later session for the same package
        // replaces an earlier one in the map.
        for (PackageInstaller.SessionInfo session : this.installer.getAllSessions()) {
            if (session.getAppPackageName() != null) {
                Drawable customIcon;
                Bitmap icon = session.getAppIcon();
                // A missing or recycled session icon falls back to the platform default app icon,
                // and either one is passed through IconCustomizer styling; the icon stays null
                // only if that default cannot be loaded.
                if (icon == null || icon.isRecycled()) {
                    Drawable d = ContextCompat.getDrawable(this.context, android.R.mipmap.sym_def_app_icon);
                    if (d != null) {
                        customIcon = IconCustomizer.generateIconStyleDrawable(d);
                    } else {
                        customIcon = null;
                    }
                } else {
                    customIcon = IconCustomizer.generateIconStyleDrawable(new BitmapDrawable(this.context.getResources(), icon));
                }
                installs.put(session.getAppPackageName(), new PendingInstallInfo(session.getAppLabel(), (int) (session.getProgress() * 100.0f), customIcon));
            }
        }
        return installs;
    }

    @Override
    public final void removeTrackedPackage(String packageName) {
        this.trackedPackages.remove(packageName);
    }

    @Override
    public final void addTrackedPackage(String packageName) {
        this.trackedPackages.add(packageName);
    }
}
