package com.miui.home.launcher.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The bitmap scaled to the launcher icon size; one of that size comes back as it is.
     */
    public static Bitmap toIconBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Resources.getSystem().getDimensionPixelSize(android.R.dimen.app_icon_size);
        if (bitmap.getWidth() == size && bitmap.getHeight() == size) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
