package com.miui.home.launcher.lockwallpaper.mode;

import java.util.List;

/**
 * The result_json a lock-wallpaper provider answers: the wallpapers, and for a preview the
 * activities (flattened component names) that show the preview and the dialog.
 */
public class ResultInfo {
    public List<WallpaperInfo> wallpaperInfos;
    public String previewComponent;
    public String dialogComponent;
}
