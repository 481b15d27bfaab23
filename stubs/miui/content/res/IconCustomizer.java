package miui.content.res;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ROM's theme icon engine. A plain device has no theme: no themed icon files
 * (null, so the callers fall back to their own art) and no icon style (a drawable comes back as it
 * was given).
 */
public class IconCustomizer {
    public static Bitmap getRawIcon(String fileName) {
        return null;
    }

    public static BitmapDrawable getRawIconDrawable(String fileName) {
        return null;
    }

    public static Drawable generateIconStyleDrawable(Drawable icon) {
        return icon;
    }

    public static Drawable generateIconStyleDrawable(Drawable icon, boolean cropOutside) {
        return icon;
    }

    public static Drawable generateShortcutIconDrawable(Drawable icon) {
        return icon;
    }
}
