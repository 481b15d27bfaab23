/*
 * Shows a custom view as a long toast at the given gravity, with zero x and y offsets.
 */
package com.miui.home.launcher.defaultlauncher;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public final class ToastUtils {
    static void showToast(Context context, View view, int gravity) {
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
