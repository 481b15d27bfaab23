/*
 * Launcher item of type 13 standing for an ad shortcut, bound to the package held in
 * LauncherUtils2.packageName, with its icon loaded and an empty intent set at construction.
 */
package com.miui.home.launcher.commercial;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.miui.home.launcher.AppItemInfo;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;

public final class AdShortcutItem extends AppItemInfo {
    public AdShortcutItem() {
        super(13);
        setPackageName(LauncherUtils2.packageName, MainApplication.getLauncher());
        icon = loadIcon((Context) MainApplication.getLauncher());
        intent = new Intent();
    }

    @Override
    public final void bindIcon(ShortcutIcon shortcutIcon, ViewGroup viewGroup) {
        // The ad flag is set before super.bindIcon so the binding already sees it; a null holder
        // is skipped.
        if (holder != null) {
            holder.isAdItem = true;
        }
        super.bindIcon(shortcutIcon, viewGroup);
    }

    public final boolean isCurrentPackage() {
        // False when the shared package name is null.
        return LauncherUtils2.packageName != null && LauncherUtils2.packageName.equals(getPackageName((Context) null));
    }
}
