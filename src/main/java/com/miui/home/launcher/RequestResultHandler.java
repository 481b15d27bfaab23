package com.miui.home.launcher;

import android.content.Intent;

/** Answers of the wallpaper picker (request code 10) that come back to the launcher. */
final class RequestResultHandler {
    private RequestResultHandler() {
    }

    /** A picked wallpaper may change the colour mode: the launcher and minus-one screen follow it. */
    static void handleResult(Launcher launcher, Intent data) {
        launcher.onWallpaperColorModeChanged();
    }
}
