/*
 * Builds no UI: onCreate fills a shortcut result with an intent that opens the wallpaper chooser,
 * a label and an icon, sets RESULT_OK and finishes at once.
 */
package com.miui.home.launcher.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miui.home.R;

/**
 * The picker's wallpaper shortcut maker (CREATE_SHORTCUT): it answers a shortcut that opens the
 * system's wallpaper chooser.
 */
public class WallpaperShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_SET_WALLPAPER));
        result.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.wallpaper_shortcut_name));
        // The icon is passed as a resource reference, so the receiver loads it from this package.
        result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.wallpaper_shortcut_icon));
        setResult(RESULT_OK, result);
        finish();
    }
}
