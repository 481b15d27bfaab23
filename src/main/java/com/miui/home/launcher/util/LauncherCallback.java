package com.miui.home.launcher.util;

/**
 * What a pattern lock view tells its owner: the drawing started and ended, the pattern matched the
 * stored one or not, or (security-center variant) the entered pattern itself.
 */
public interface LauncherCallback {
    void onUnlockSuccess();

    void onUnlockFailed();

    void onPatternStart();

    void onPatternEnd();

    void onPatternEntered(String pattern);

    void onSecurityCenterPatternStart();
}
