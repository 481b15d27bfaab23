/*
 * Carries one install-progress update for a package and applies it on whatever thread it is posted
 * to, which the session tracker makes the main looper. It first reports the package, label and
 * percent to InstallProgressUtils as one-element arrays, with the default icon URI and a fixed
 * installer package string. It then walks the launcher's widget items and, for flagged ones whose
 * provider belongs to the package, stores the percent and restarts the pending icon's progress
 * animation.
 */
package com.miui.home.launcher.install;

import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.InstallProgressUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.PendingAppIcon;
import com.miui.home.launcher.PendingAppIconAnimatorUpdateListener;
import com.miui.home.launcher.PendingAppWidgetHostView;

final class PendingAppUpdateRunnable implements Runnable {
    final String label;
    final String packageName;
    final int progress;
    final SessionPendingInstallTracker tracker;

    PendingAppUpdateRunnable(SessionPendingInstallTracker tracker, String packageName, String label, int progress) {
        this.tracker = tracker;
        this.packageName = packageName;
        this.label = label;
        this.progress = progress;
    }

    @Override
    public final void run() {
        InstallProgressUtils.getInstance(MainApplication.getCurrentDelegate()).updateProgress(new String[]{this.packageName}, new String[]{this.label}, new int[]{this.progress}, new String[]{PlayAutoInstallHelper.DEFAULT_ICON_URI}, "com.android.vending");
        Launcher launcher = LauncherApplication.getLauncher(this.tracker.context);
        if (launcher != null) {
            String packageName = this.packageName;
            int progress = this.progress;
            for (ItemInfo info : launcher.appWidgetInfos) {
                if (info instanceof LauncherAppWidgetInfo) {
                    LauncherAppWidgetInfo pendingInfo = (LauncherAppWidgetInfo) info;
                    if (pendingInfo.isFlagged() && pendingInfo.providerName.getPackageName().equals(packageName)) {
                        // minSpanX here holds the pending widget's progress percent, which the
                        // host view's info then supplies as the animation target.
                        pendingInfo.minSpanX = progress;
                        if (pendingInfo.hostView instanceof PendingAppWidgetHostView) {
                            PendingAppWidgetHostView pendingView = (PendingAppWidgetHostView) pendingInfo.hostView;
                            if (pendingView.icon != null) {
                                PendingAppIcon pendingIcon = pendingView.icon;
                                int progress2 = pendingView.info.minSpanX;
                                int oldProgress = pendingIcon.progress;
                                int diff = progress2 - pendingIcon.progress;
                                // Cancelling and dropping the old listeners stops an earlier
                                // animation from still applying its own start and delta; the new
                                // listener gets the icon's current progress and the difference,
                                // e.g. 30 to 75 gives oldProgress 30 and diff 45.
                                pendingIcon.animator.cancel();
                                pendingIcon.animator.removeAllUpdateListeners();
                                pendingIcon.animator.addUpdateListener(new PendingAppIconAnimatorUpdateListener(pendingIcon, oldProgress, diff));
                                pendingIcon.animator.start();
                            }
                        }
                    }
                }
            }
        }
    }
}
