package com.miui.home.launcher.shortcuts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

/**
 * An app's shortcut as the system's LauncherApps gives it (Android 7.1+), with the intent the
 * launcher starts it by: the "deep shortcut" action, the shortcut id and the app's package.
 */
public class DeepShortcutInfo {
    public final ShortcutInfo shortcutInfo;

    public DeepShortcutInfo(ShortcutInfo shortcutInfo) {
        this.shortcutInfo = shortcutInfo;
    }

    public String getId() {
        return shortcutInfo.getId();
    }

    public String getPackage() {
        return shortcutInfo.getPackage();
    }

    public UserHandle getUserHandle() {
        return shortcutInfo.getUserHandle();
    }

    public Intent getIntent() {
        ComponentName activity = shortcutInfo.getActivity();
        return new Intent(Intent.ACTION_MAIN)
                .addCategory("com.android.launcher3.DEEP_SHORTCUT")
                .setComponent(activity)
                .setPackage(shortcutInfo.getPackage())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("shortcut_id", shortcutInfo.getId());
    }

    @Override
    public String toString() {
        return shortcutInfo.toString();
    }
}
