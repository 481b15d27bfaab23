package com.miui.home.launcher.common;

import com.miui.home.launcher.Launcher;

/**
 * Tells the system side whether a swipe down on the home screen is the launcher's to take: the
 * state goes into the launcher's world-readable preferences, which the ROM reads.
 */
public final class OverlayStateUpdater {
    private OverlayStateUpdater() {
    }

    public static void update(Launcher launcher, boolean workspaceSwipeAllowed) {
        launcher.getWorldReadablePreferences().edit()
                .putBoolean("workspace_swipe_down_allowed", workspaceSwipeAllowed).apply();
    }
}
