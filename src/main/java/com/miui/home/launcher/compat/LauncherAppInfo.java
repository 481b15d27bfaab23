package com.miui.home.launcher.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.miui.home.launcher.IconLoader;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherSettings;

/**
 * An activity of an app as the widget picker offers it: an app's shortcut maker (it answers
 * CREATE_SHORTCUT); launched, it hands back the shortcut to put on the home screen.
 */
public class LauncherAppInfo extends ItemInfo {
    public final ActivityInfo activityInfo;
    /** The gadget whose row the shortcut joins in the picker, 0 for its app's own row. */
    public int type;

    public LauncherAppInfo(Context context, ActivityInfo activityInfo, UserHandle user) {
        this.activityInfo = activityInfo;
        this.componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
        this.user = user;
        this.title = activityInfo.loadLabel(context.getPackageManager());
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public Drawable getIcon(IconLoader iconLoader) {
        return iconLoader.loadActivityInfoIcon(activityInfo);
    }

    /** Starts the shortcut maker; its answer comes back to the launcher with the request code. */
    public void launch(Launcher launcher, int requestCode) {
        launcher.startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(componentName), requestCode);
    }
}
