/*
 * Holds an immutable pair of a package name and the time it was last used. Both values are set
 * once in the constructor and are only read afterwards.
 */
package com.miui.launcher.common;

/**
 * When a package was last used.
 */
public final class AppUsageStat {
    private final String packageName;
    private final long lastUsedTime;

    public AppUsageStat(String packageName, long lastUsedTime) {
        this.packageName = packageName;
        this.lastUsedTime = lastUsedTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }
}
