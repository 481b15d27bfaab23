package com.miui.home.launcher.guide;

import android.content.Context;

/**
 * The first run when the launcher already is the home app: its wallpaper and the user's consent
 * come with the phone, so only the storage permission page is left.
 */
public final class DefaultLauncherGuide extends StoragePermissionGuide {
    public DefaultLauncherGuide(Context context) {
        super(context);
    }
}
