package com.miui.home.launcher;

import com.miui.home.launcher.install.PendingInstallTracker;
import com.miui.home.launcher.install.ProgressShortcutInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The apps being installed that show a progress icon, by package. While the launcher is stopped
 * (paused) their progress is only kept; resume reads it again from the installer's sessions.
 */
public final class ProgressTracker {
    public final HashMap<String, ProgressShortcutInfo> pendingItems = new HashMap<>();
    public boolean paused;
    private final InstallProgressUtils owner;

    ProgressTracker(InstallProgressUtils owner) {
        this.owner = owner;
    }

    /** Reads the installer's progress of the packages again and shows it. */
    public void resume(List<String> packageNames) {
        HashMap<String, PendingInstallTracker.PendingInstallInfo> installs =
                PendingInstallTracker.getInstance(owner.context).getPendingInstalls();
        for (String packageName : packageNames) {
            PendingInstallTracker.PendingInstallInfo info = installs.get(packageName);
            if (info != null) {
                owner.updateProgress(new String[]{packageName}, new String[]{String.valueOf(info.label)},
                        new int[]{info.progress}, new String[]{null}, null);
            }
        }
    }
}
