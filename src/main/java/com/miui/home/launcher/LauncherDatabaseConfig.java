package com.miui.home.launcher;

/**
 * Name of the launcher's database file, which backup and restore copy as a whole.
 */
public final class LauncherDatabaseConfig {
    private LauncherDatabaseConfig() {
    }

    public static String getDatabaseName() {
        return "launcher.db";
    }
}
