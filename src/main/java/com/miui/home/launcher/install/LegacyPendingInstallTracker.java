/*
 * No-op tracker used below API 21: it tracks nothing, and getPendingInstalls returns null rather
 * than an empty map, so callers must handle null.
 */
package com.miui.home.launcher.install;

import java.util.HashMap;

public final class LegacyPendingInstallTracker extends PendingInstallTracker {
    LegacyPendingInstallTracker() {
    }

    @Override
    public final HashMap<String, PendingInstallInfo> getPendingInstalls() {
        return null;
    }

    @Override
    public final void removeTrackedPackage(String packageName) {
    }

    @Override
    public final void addTrackedPackage(String packageName) {
    }
}
