package com.miui.home.launcher;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/** As the platform does, a set wallpaper has colours: its centre's colour leads (Robolectric's answers none). */
@Implements(WallpaperManager.class)
public class ShadowColouredWallpaperManager extends ShadowWallpaperManager {
    @Implementation
    protected WallpaperColors getWallpaperColors(int which) {
        Bitmap bitmap = getBitmap(which);
        return bitmap == null ? null
                : new WallpaperColors(Color.valueOf(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)), null, null);
    }
}
