/*
 * Base for drop targets that remove launcher items: subclasses decide acceptance and whether drag
 * and drop are enabled, and this class does the shared removal work. onDrop takes the item out of
 * a folder source and, when asked, unbinds and deletes it, fills a workspace gap and notifies the
 * market package. canRemove and canRemoveAny decide whether items may be uninstalled;
 * uninstallItem clears package state and the bound item, while dismissItem, cancelItem and
 * removeViews hand items back to the launcher through deleteItem.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.PackageStateUtils;
import com.miui.launcher.utils.LauncherUtils;

public abstract class UninstallDropHandler {
    protected Context context;
    protected DropTargetBar dropTargetBar;
    protected Launcher launcher;
    String action = "drag_uninstall";

    private ComponentFilter protectionChecker;

    public abstract boolean acceptsItems(ItemInfo[] itemInfoArr);

    public abstract boolean isDragEnabled();

    public abstract boolean isDropEnabled();

    public abstract void onDragStart(DragGroup dragLayer);

    public UninstallDropHandler(DropTargetBar dropTargetBar) {
        this.dropTargetBar = dropTargetBar;
        this.context = this.dropTargetBar.getContext();
        this.launcher = Launcher.fromContext(this.context);
        this.protectionChecker = new ComponentFilter(this.context);
    }

    public final void onDrop(ItemInfo itemInfo, DragSource dragSource, boolean deleteItem) {
        // A folder source drops the item whatever deleteItem is; the cast needs folder items to be
        // ShortcutInfo2.
        if (dragSource instanceof Folder) {
            ((Folder) dragSource).removeItem((ShortcutInfo2) itemInfo);
        }
        // Only when deleteItem is true: unbind, delete from the database, fill the gap.
        if (deleteItem) {
            if (itemInfo instanceof ShortcutInfo2) {
                this.launcher.removeItemFromBinding((ShortcutInfo2) itemInfo, true);
            }
            LauncherModel.deleteItemFromDatabase(this.launcher, itemInfo);
            // Only 1×1 items dragged from the workspace trigger filling; a 2×1 item leaves its
            // cells empty.
            if ((dragSource instanceof Workspace) && itemInfo.spanX == 1 && itemInfo.spanY == 1) {
                this.launcher.fillEmptyCells(itemInfo);
            }
            // The cast relies on ITEM_TYPE_SHORTCUT items being ShortcutInfo2.
            if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT && "com.xiaomi.market".equals(((ShortcutInfo2) itemInfo).getPackageName())) {
                this.launcher.runOnUiThread(() -> notifyMarketShortcutDeleted());
            }
        }
    }

    private void notifyMarketShortcutDeleted() {
        Intent intent = new Intent("android.intent.action.ACTION_MARKET_RECOMMEND_SHORTCUT_DELETED");
        // setPackage limits delivery of the broadcast to that one package.
        intent.setPackage("com.xiaomi.market");
        this.launcher.sendBroadcast(intent);
    }

    /**
     * Only two values result: click_uninstall is kept, and anything else, null included, becomes
     * drag_uninstall.
     */
    public final void setAction(String action) {
        if (TextUtils.equals(action, "click_uninstall")) {
            this.action = action;
        } else {
            this.action = "drag_uninstall";
        }
    }

    protected final void removeViews(View[] viewArr) {
        // Each view's item goes through deleteItem, which adds shortcuts back rather than deleting
        // them.
        ItemInfo[] itemInfos = LauncherUtils2.getItemInfos(viewArr);
        for (ItemInfo itemInfo : itemInfos) {
            deleteItem(itemInfo);
        }
    }

    public final boolean canRemove(ItemInfo itemInfo) {
        if (itemInfo == null || !(itemInfo instanceof ShortcutInfo2)) {
            return false;
        }
        ShortcutInfo2 shortcutInfo2 = (ShortcutInfo2) itemInfo;
        // Removable only when it is a ShortcutInfo2, not nonRemovable, not protected by
        // ComponentFilter, of item type application or 15, not a protected-data app while that
        // check is on, and not from a system package.
        if (!shortcutInfo2.nonRemovable && !this.protectionChecker.isProtected(shortcutInfo2.intent)) {
            if ((shortcutInfo2.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || shortcutInfo2.itemType == 15) && !(LauncherUtils2.isProtectedDataEnabled() && LauncherUtils.isProtectedDataApp(this.context, shortcutInfo2.getPackageName(), 0))) {
                // An intent with no component passes this last check.
                return shortcutInfo2.intent.getComponent() == null || !LauncherUtils2.isSystemPackage(this.context, shortcutInfo2.intent.getComponent().getPackageName());
            }
            return false;
        }
        return false;
    }

    public final boolean canRemoveAny(ItemInfo[] itemInfoArr) {
        // Null or empty arrays give false; otherwise true as soon as one item passes canRemove.
        if (itemInfoArr == null || itemInfoArr.length == 0) {
            return false;
        }
        for (ItemInfo itemInfo : itemInfoArr) {
            if (canRemove(itemInfo)) {
                return true;
            }
        }
        return false;
    }

    protected final void uninstallItem(ItemInfo itemInfo) {
        if (itemInfo instanceof ShortcutInfo2) {
            // Package state is deleted, cells are filled and the binding is removed for shortcuts
            // only, while onRemoved runs for every item.
            PackageStateUtils.deleteFromDb(this.context, ((ShortcutInfo2) itemInfo).getPackageName(), itemInfo.getUser());
            this.launcher.fillEmptyCells(itemInfo);
            this.launcher.removeItemFromBinding((ShortcutInfo2) itemInfo, true);
        }
        itemInfo.onRemoved();
    }

    protected final void dismissItem(ItemInfo itemInfo) {
        // dismissItem and cancelItem do the same thing: both go through deleteItem.
        deleteItem(itemInfo);
    }

    protected final void cancelItem(ItemInfo itemInfo) {
        deleteItem(itemInfo);
    }

    /**
     * Calls onRemoved for any item, then puts a shortcut back through addItem without removing it,
     * so the item keeps the new icon that addItem binds.
     */
    private void deleteItem(ItemInfo itemInfo) {
        itemInfo.onRemoved();
        if (itemInfo instanceof ShortcutInfo2) {
            this.launcher.addItem(itemInfo, false);
        }
    }
}
