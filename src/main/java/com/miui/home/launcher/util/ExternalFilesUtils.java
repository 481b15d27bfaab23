/*
 * Returns the app's top-level external files directory; any exception is logged and null is
 * returned instead.
 */
package com.miui.home.launcher.util;

import android.content.Context;

import java.io.File;

public final class ExternalFilesUtils {
    public static File getExternalFilesDir(Context context) {
        try {
            return context.getExternalFilesDir(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
