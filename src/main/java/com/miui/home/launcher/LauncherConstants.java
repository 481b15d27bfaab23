package com.miui.home.launcher;

import android.content.Context;

/** Constants the launcher shares with the ROM. */
final class LauncherConstants {
    /**
     * Mode of the launcher's "_world_readable_preferences" file. Android 7 and later refuse
     * Context.MODE_WORLD_READABLE to apps targeting them (SecurityException), so the file is opened
     * in the private mode under its old name.
     */
    static final int MODE_WORLD_READABLE = Context.MODE_PRIVATE;

    private LauncherConstants() {
    }
}
