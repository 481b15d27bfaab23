package com.miui.home.launcher.lockwallpaper.mode;

/**
 * One lock-screen wallpaper as a lock-wallpaper provider describes it (Gson bean). The launcher
 * stores the current one as JSON under the provider's "/preference" key currentWallpaperInfo.
 */
public class WallpaperInfo {
    public String wallpaperUri;
}
