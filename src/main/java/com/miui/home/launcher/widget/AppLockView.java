/*
 * Contract for a pattern lock view: clearing the drawn pattern, taking an unlock callback, and
 * setting display and light modes.
 */
package com.miui.home.launcher.widget;

import com.miui.home.launcher.util.LauncherCallback;

public interface AppLockView {
    void clearPattern();

    void setApplockUnlockCallback(LauncherCallback launcherCallback);

    void setDisplayMode(LockPatternView.DisplayMode displayMode);

    void setLightMode(boolean lightMode);
}
