/*
 * Forwards every ShortcutsProvider call, with its arguments unchanged, to the provider given at
 * construction and returns that provider's result. ShortcutParse installs an instance wrapping
 * itself as the AssistHolderController callback, so the controller reaches the shortcut cache
 * through this type rather than through the enum.
 */
package com.miui.home.launcher.personalbridge;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.UserHandle;

import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsMode;
import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsProvider;

import java.util.HashMap;
import java.util.List;

public final class ShortcutParseDelegate implements ShortcutsProvider {
    /**
     * Set once in the constructor and never replaced.
     */
    private ShortcutsProvider delegate;

    /**
     * No null check is made, so a null provider makes every later call throw NullPointerException.
     */
    public ShortcutParseDelegate(ShortcutsProvider shortcutsProvider) {
        this.delegate = shortcutsProvider;
    }

    @Override
    public final HashMap<String, ShortcutsMode> getAllShortcutsMode() {
        return this.delegate.getAllShortcutsMode();
    }

    @Override
    public final List<ComponentName> getFilterApps() {
        return this.delegate.getFilterApps();
    }

    @Override
    public final List<ComponentName> getHiddenApps() {
        return this.delegate.getHiddenApps();
    }

    @Override
    public final Bitmap getShortcutBitmap(String packageName, String shortcutId, UserHandle userHandle) {
        return this.delegate.getShortcutBitmap(packageName, shortcutId, userHandle);
    }

    @Override
    public final String getShortcutTitle(String packageName, String shortcutId, UserHandle userHandle) {
        return this.delegate.getShortcutTitle(packageName, shortcutId, userHandle);
    }

    @Override
    public final boolean hasShorcutItem(String packageName, String shortcutId, UserHandle userHandle) {
        return this.delegate.hasShorcutItem(packageName, shortcutId, userHandle);
    }

    @Override
    public final void startShortcut(Context context, String packageName, String shortcutId, UserHandle userHandle) {
        this.delegate.startShortcut(context, packageName, shortcutId, userHandle);
    }
}
