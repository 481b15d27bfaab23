/*
 * Represents one launchable app in the launcher model on top of ShortcutInfo2, and adds the
 * drawer-side state that goes with it. Views that show the app register through addShortcutIcon
 * and removeShortcutIcon. refreshShortcutIcons, refresh and updateBadge push the current data into
 * every registered view. Building from a LauncherActivityInfo also derives categoryDraft, a
 * lowercase initials key taken from the label's pinyin. Several methods are plain aliases of
 * inherited ones.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.miui.home.launcher.allapps.model.CategoryDraft;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.IdeographUtils;
import com.miui.home.launcher.util.LauncherUtils2;

import java.util.HashSet;
import java.util.Iterator;

public class AppInfo extends ShortcutInfo2 {
    public boolean hasIdeograph;
    public CategoryDraft categoryDraft;
    /**
     * Registered views, kept as a set so that adding the same icon twice has no effect. A removed
     * icon is no longer refreshed.
     */
    private HashSet<ShortcutIcon> shortcutIcons = new HashSet(3);

    public final void addShortcutIcon(ShortcutIcon shortcutIcon) {
        this.shortcutIcons.add(shortcutIcon);
    }

    public final void refreshShortcutIcons() {
        // Each registered icon re-reads this info against the launcher held by MainApplication, so
        // changes made here show on screen only after this runs.
        Iterator it = this.shortcutIcons.iterator();
        while (it.hasNext()) {
            ((ShortcutIcon) it.next()).updateFromAppInfo(MainApplication.getLauncher(), this);
        }
    }

    public final void removeShortcutIcon(ShortcutIcon shortcutIcon) {
        this.shortcutIcons.remove(shortcutIcon);
    }

    public final ShortcutInfo2 copyAsShortcutInfo() {
        return new ShortcutInfo2(this);
    }

    /** Same as copyAsShortcutInfo: the shortcut a drag out of the drawer puts on the home screen. */
    public final ShortcutInfo2 makeShortcut() {
        return copyAsShortcutInfo();
    }

    /** Same as getComponentKey: the key of the drawer's maps. */
    public final ComponentKey getKey() {
        return getComponentKey();
    }

    /** Same as getComponentKey. */
    public final ComponentKey toComponentKey() {
        return getComponentKey();
    }

    public final String getAppName() {
        return getTitle();
    }

    public final void setUserHandle(UserHandle user) {
        this.user = user;
    }

    public final void setChecked(boolean checked) {
        checkState.setChecked(checked);
    }

    public final void toggleChecked() {
        checkState.setChecked(!checkState.checked);
    }

    public final void setSelected(boolean selected) {
        selectInfo.selected = selected;
    }

    public final void toggleSelected() {
        selectInfo.selected = !selectInfo.selected;
    }

    /** Label and icon are read again and every icon showing the app is redrawn. */
    public final void refresh() {
        reset();
        refreshShortcutIcons();
    }

    /** The icons showing the app take its badgeText. */
    public final void updateBadge() {
        refreshShortcutIcons();
    }

    @Override
    public String toString() {
        return "AppInfo(title=" + getTitle((Context) null) + ",itemtype= " + this.itemType + ")";
    }

    public AppInfo() {
        // Marks an instance built without activity data as an application item.
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    public AppInfo(Context context, LauncherActivityInfo activityInfo, UserHandle user) {
        super(activityInfo, user);
        // categoryDraft is built from the label resolved with the given context, right after the
        // superclass has filled in the item.
        initCategoryDraft(getLabel(context));
    }

    /**
     * categoryDraft is left null when the label or its pinyin is empty. Otherwise the first letter
     * of each space-separated pinyin piece is kept, skipping empty pieces from repeated spaces,
     * and the result is lowercased: pinyin "Ni Hao" gives "nh".
     */
    private void initCategoryDraft(String label) {
        if (!TextUtils.isEmpty(label)) {
            String pinyin = LauncherUtils2.toPinyin(label);
            if (!TextUtils.isEmpty(pinyin)) {
                String[] split = pinyin.split(" ");
                this.categoryDraft = new CategoryDraft();
                StringBuffer stringBuffer = new StringBuffer();
                for (String piece : split) {
                    if (!TextUtils.isEmpty(piece)) {
                        stringBuffer.append(piece.charAt(0));
                    }
                }
                this.categoryDraft.text = stringBuffer.toString().toLowerCase();
                // modified is true only when the label itself contains ideographic characters.
                this.categoryDraft.modified = IdeographUtils.containsIdeograph(label);
            }
        }
    }
}
