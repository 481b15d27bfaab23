/*
 * Sets how opaque a whole window is, by writing alpha into its layout attributes and then
 * reapplying them.
 */
package com.miui.home.launcher.util;

import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {
    /** Makes the whole window see-through (0) or opaque (1). */
    public static void setWindowAlpha(float alpha, Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }
}
