package com.miui.home.launcher;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric makes an application for each test, while the launcher keeps one core per process:
 * each test's application starts without the core an earlier test's application made.
 */
public class FreshLauncherCore implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        LauncherCore.instance = null;
    }
}
