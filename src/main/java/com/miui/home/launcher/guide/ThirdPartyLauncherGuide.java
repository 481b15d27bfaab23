package com.miui.home.launcher.guide;

import android.content.Context;
import android.view.View;

/**
 * The first run when another app is the home app: the animated logo, the wallpaper choice and the
 * privacy consent of WallpaperChoiceView, then the storage permission it asks for.
 */
public final class ThirdPartyLauncherGuide extends StartUpGuide {
    private WallpaperChoiceView wallpaperView;

    public ThirdPartyLauncherGuide(Context context) {
        super(context);
    }

    @Override
    public final void createView() {
        wallpaperView = new WallpaperChoiceView(context, this);
    }

    @Override
    public final View getView() {
        return wallpaperView == null ? null : wallpaperView.getView();
    }

    /** The consent is asked on every first run. */
    @Override
    public final boolean needsPermission() {
        return true;
    }

    @Override
    public final void onGuideFinished(boolean byUser) {
        super.onGuideFinished(byUser);
        listener.finishGuiding();
    }

    /**
     * The current wallpaper can be shown once storage may be read. A user who already agreed was
     * only waiting for this answer, so the guide ends with the chosen wallpaper.
     */
    @Override
    public final void onStoragePermissionResult(boolean granted) {
        permissionGranted = granted;
        if (granted && wallpaperView.waitingForWallpaper) {
            wallpaperView.waitingForWallpaper = false;
            wallpaperView.loadCurrentWallpaper();
        }
        if (wallpaperView.privacyAgreed) {
            wallpaperView.setPocoWallpaperIfNecessary();
            finishGuide();
        }
    }
}
