package com.miui.home.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.util.platform.ToggleShortcuts;
import com.miui.launcher.utils.ToggleManagerUtils;

/**
 * A quick-toggle shortcut of the picker (shortcutType 4: a ROM toggle such as wifi or torch, 5: a
 * settings shortcut). Its intent carries the toggle id under "ToggleId"; icon and name come from
 * the ROM's toggle manager, drawn on the toggle background.
 */
public class ToggleShortcutInfo extends ShortcutInfo2 {
    public int shortcutType;
    public int displayType;

    public ToggleShortcutInfo(int shortcutType) {
        this.shortcutType = shortcutType;
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    public int getToggleId() {
        return intent != null ? intent.getIntExtra("ToggleId", -1) : -1;
    }

    @Override
    public Drawable loadIcon(Context context) {
        Drawable toggleIcon = ToggleManagerUtils.getImageDrawable(getToggleId(), context);
        icon = toggleIcon != null
                ? new ToggleDrawable(ToggleShortcuts.getToggleIcon(context), toggleIcon)
                : ToggleShortcuts.getToggleIcon(context);
        iconDrawable = icon;
        return icon;
    }

    @Override
    public Drawable getIcon(Context context) {
        return icon != null ? icon : loadIcon(context);
    }

    public Drawable getIcon(Context context, IconLoader iconLoader, Drawable fallback) {
        Drawable drawable = getIcon(context);
        return drawable != null ? drawable : fallback;
    }

    @Override
    public CharSequence getTitle(Context context) {
        if (title == null) {
            int name = ToggleManagerUtils.getName(getToggleId());
            if (name != 0) {
                title = context.getString(name);
            }
        }
        return title;
    }
}
