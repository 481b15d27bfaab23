/*
 * Sets the shade of an activity's status-bar icons from the launcher's dark-mode state by toggling
 * one system-UI flag on the decor view.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.mi.android.globallaunches.commonlib.SystemUtil;

public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * Dark status-bar icons unless the launcher runs in dark mode (API 23 and later).
     */
    public static void setupActivity(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR works only from API 23, so older releases are left
        // alone. A null activity is ignored.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Read-modify-write keeps the other visibility flags, such as the layout flags
        // WindowUtils.init sets just before.
        int flags = decor.getSystemUiVisibility();
        if (SystemUtil.isLauncherInDarkMode()) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Alias of setupActivity.
     */
    public static void setup(Activity activity) {
        setupActivity(activity);
    }
}
