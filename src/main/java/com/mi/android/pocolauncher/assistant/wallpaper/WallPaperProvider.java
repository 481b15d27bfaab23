/*
 * Lets callers ask whether the current wallpaper counts as light.
 */
package com.mi.android.pocolauncher.assistant.wallpaper;

public interface WallPaperProvider {
    boolean isLightWallPaper();
}
