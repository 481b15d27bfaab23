package com.miui.home.launcher;

import android.content.pm.ResolveInfo;

/**
 * A settings shortcut offered by the picker: an activity that answers the
 * "com.android.settings.SHORTCUT" category, as the package manager resolved it.
 */
public class ResolveShortcutInfo extends ToggleShortcutInfo {
    public final ResolveInfo resolveInfo;

    public ResolveShortcutInfo(ResolveInfo resolveInfo) {
        super(5);
        this.resolveInfo = resolveInfo;
    }
}
