/*
 * Grid adapter for a folder that can append ad items after its own shortcuts. In overlay state the
 * visible count is padded with ads up to the slot count returned by isLayoutLocked; outside that
 * state only the folder's items are shown. Ad positions get id -1 and freshly built views.
 * Subclasses supply bindAdView for ads that have no loaded icon.
 */
package com.miui.home.launcher.commercial.folder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.AppItemInfo;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.ShortcutGridAdapter;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AdFolderAdapter extends ShortcutGridAdapter {
    protected List<AppItemInfo> adItems;

    protected abstract void bindAdView(ShortcutInfo2 item, ShortcutIcon shortcutIcon);

    protected abstract int isLayoutLocked();

    @Override
    public final boolean isItemMovable(ShortcutInfo2 item) {
        // Items of type 15 stay fixed in place; all other items can be moved.
        return item.itemType != 15;
    }

    public AdFolderAdapter(Context context, FolderInfo folderInfo) {
        super(context, folderInfo);
        // Each list call takes a lock, so adds and clears from other threads do not corrupt it.
        this.adItems = Collections.synchronizedList(new ArrayList());
    }

    // Ad items follow the folder's own items
    @Override
    public final ShortcutInfo2 getItemAt(int position) {
        // With 3 folder items and 2 ads, positions 3 and 4 map to ads 0 and 1, and position 5 or
        // above returns null.
        if (position >= this.dataSource.items.size() && position < this.dataSource.items.size() + this.adItems.size()) {
            return this.adItems.get(position - this.dataSource.items.size());
        }
        if (position < this.dataSource.items.size()) {
            return super.getItemAt(position);
        }
        return null;
    }

    @Override
    public final int getItemCount() {
        // Counts only the folder's own items, unlike getCount.
        return this.dataSource.items.size();
    }

    public final int sortItems() {
        // Number of empty slots left for ads: a limit of 8 with 5 items gives 3, and a full folder
        // gives 0.
        if (this.dataSource.items.size() >= isLayoutLocked()) {
            return 0;
        }
        return isLayoutLocked() - this.dataSource.items.size();
    }

    public void updateOrderIndices() {
        this.adItems.clear();
    }

    @Override
    public int getCount() {
        if (this.launcher.isNotOverlayState()) {
            return this.dataSource.items.size();
        }
        if (this.dataSource.items.size() >= isLayoutLocked()) {
            return this.dataSource.items.size();
        }
        // Example: a limit of 8 with 5 items and 4 ads gives min(8, 9) = 8.
        return Math.min(isLayoutLocked(), this.dataSource.items.size() + (this.adItems == null ? 0 : this.adItems.size()));
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ad positions have no stable id.
        if (position >= this.dataSource.items.size()) {
            return -1;
        }
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (position < this.dataSource.items.size() || this.launcher.isNotOverlayState()) {
            // Folder items are built afresh by the superclass rather than recycled from the passed
            // view.
            return super.getView(position, (View) null, viewGroup);
        }
        ShortcutInfo2 itemAt = getItemAt(position);
        ShortcutIcon icon = ShortcutIcon.fromXml(R.layout.application, this.launcher, viewGroup, itemAt);
        // as for the folder's own items: the grid takes the taps of items that are not focusable
        icon.setFocusable(false);
        icon.refreshState();
        if (icon.getIconContainer().getScaleX() != 1.0f) {
            icon.resetIconScale();
        }
        if (itemAt.icon == null) {
            bindAdView(itemAt, icon);
        } else {
            icon.setIcon(itemAt.icon, null);
        }
        return icon;
    }
}
