package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

/**
 * The launch intent of an app shortcut, and the home screens the loader hands to the launcher.
 */
public final class HomeIntentFactory {
    private HomeIntentFactory() {
    }

    /** A home screen: its id, its kind and its place among the screens. */
    public static final class ScreenInfo {
        public final long screenId;
        public final int screenType;
        public final int screenOrder;

        public ScreenInfo(long screenId, int screenType, int screenOrder) {
            this.screenId = screenId;
            this.screenType = screenType;
            this.screenOrder = screenOrder;
        }

        @Override
        public String toString() {
            return "ScreenInfo(" + screenId + " type=" + screenType + " order=" + screenOrder + ")";
        }
    }

    /** MAIN/LAUNCHER in a new task; the caller sets the component. */
    public static Intent create() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** Whether the package is the one answering the HOME intent now. */
    public static boolean isDefaultHomePackage(Context context, String packageName) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        return info != null && info.activityInfo != null && TextUtils.equals(info.activityInfo.packageName, packageName);
    }
}
