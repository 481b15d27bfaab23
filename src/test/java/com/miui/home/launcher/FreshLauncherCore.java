package com.miui.home.launcher;

import com.miui.home.launcher.util.LauncherUtils2;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric makes an application for each test, while the launcher keeps one core per process:
 * each test's application starts without the core an earlier test's application made, and without
 * its needs-reload mark (under which a stored icon size rebuilds a launcher still registered).
 */
public class FreshLauncherCore implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        LauncherCore.instance = null;
        LauncherUtils2.setNeedsReload(null, false);
    }
}
