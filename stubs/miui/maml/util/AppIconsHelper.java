package miui.maml.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/**
 * Stand-in for the ROM's themed (animated) app icons. A plain device has no theme: there is no
 * such icon (null, so the caller uses the app's own) and nothing to cache.
 */
public class AppIconsHelper {
    public static Drawable getIconDrawable(Context context, String packageName, String className, long versionCode) {
        return null;
    }

    public static Drawable getIconDrawable(Context context, String packageName, String className, long versionCode, UserHandle user) {
        return null;
    }

    public static void clearCache() {
    }
}
