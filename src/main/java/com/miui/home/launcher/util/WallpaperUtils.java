package com.miui.home.launcher.util;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

/**
 * The home and lock-screen wallpapers.
 */
public final class WallpaperUtils {
    private static final String TAG = "WallpaperUtils";

    private WallpaperUtils() {
    }

    /**
     * True when the home wallpaper asks for dark text on it.
     */
    public static boolean isLightWallpaper() {
        Context context = AppContextHolder.context;
        if (context == null) {
            return false;
        }
        WallpaperColors colors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
        return colors != null && (colors.getColorHints() & WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0;
    }

    /**
     * Sets the lock-screen wallpaper to the image at path, or to the home wallpaper when path is
     * empty, and tells the keyguard whether that worked.
     */
    public static void onLockWallpaperSet(Context context, String path) {
        boolean done = false;
        try {
            WallpaperManager manager = WallpaperManager.getInstance(context);
            Bitmap bitmap = TextUtils.isEmpty(path) ? LauncherUtils2.getWallpaperBitmap(manager) : BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                manager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                done = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "setting the lock wallpaper failed", e);
        }
        Intent intent = new Intent("com.miui.keyguard.setwallpaper");
        intent.putExtra("set_lock_wallpaper_result", done);
        context.sendBroadcast(intent);
    }
}
