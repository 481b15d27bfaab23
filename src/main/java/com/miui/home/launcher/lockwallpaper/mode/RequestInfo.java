package com.miui.home.launcher.lockwallpaper.mode;

import java.util.List;

/**
 * The request_json sent to a lock-wallpaper provider's getNextLockWallpaperUri: mode 1 asks for
 * the next wallpaper, mode 2 for the preview list (then wallpaperInfos carries the theme
 * provider's list to the ad provider).
 */
public class RequestInfo {
    public int mode;
    public WallpaperInfo currentWallpaperInfo;
    public boolean needLast;
    public List<WallpaperInfo> wallpaperInfos;
}
