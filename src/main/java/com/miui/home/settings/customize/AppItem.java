/*
 * Holds one preview cell's data: an app's icon and label.
 */
package com.miui.home.settings.customize;

import android.graphics.drawable.Drawable;

public final class AppItem {
    Drawable icon;
    String label;
}
