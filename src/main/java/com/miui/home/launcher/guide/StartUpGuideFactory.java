package com.miui.home.launcher.guide;

/**
 * Holds the start-up guide modes; the class has no members besides this enum.
 */
public final class StartUpGuideFactory {
    /**
     * Define start up guide show mode.
     */
    public enum StartUpMode {
        /** When user first time startUp launcher, and it's the default launcher. */
        DEFAULT_LAUNCHER,
        /** Start up guide shown in Korea when the launcher is not the default one. */
        KOREA_THIRD_PARTY_LAUNCHER,
        /** When user first time startUp launcher, and it's NOT the default launcher. */
        THIRD_PARTY_LAUNCHER
    }
}
