/*
 * Presents a folder's items in rank order rather than list order, and keeps the ranks compact and
 * saved. sortItems builds sortedIndices, mapping each display position to a list index, then
 * renumbers ranks and writes the folder through LauncherModel when they changed; getItemAt,
 * getItemId and getView all read through that mapping. shiftItems edits ranks for a moved
 * selection, and the overridden notifyDataSetChanged re-sorts before notifying observers and the
 * folder, except while the force-touch layer locks the layout. getView styles each icon from the
 * selection, drag, pending and edit states.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.TreeMap;

public class ShortcutGridAdapter extends ArrayAdapter {
    private static OrderComparator orderComparator;
    ShortcutInfo2 anchorItem;
    public void onDragStateChanged(boolean dragging) {

    }

    public boolean isItemMovable(ShortcutInfo2 shortcutInfo2) {
        return true;
    }

    public static final class OrderComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            // 类型转换
            ShortcutInfo2 first = (ShortcutInfo2) o1;
            ShortcutInfo2 second = (ShortcutInfo2) o2;
            // never returns 0, so items with the same rank are all kept in the TreeMap
            return first.rank <= second.rank ? -1 : 1;
        }
    }

    /**
     * Locked while the force-touch layer shows, unless pendingEnabled is set and there is a
     * pending item.
     */
    private boolean isLayoutLocked() {
        return this.launcher.forceTouchLayer.showing && (!pendingEnabled || pendingItem == null);
    }

    static {
        orderComparator = new OrderComparator();
    }
    /**
     * Items moved as one group by shiftItems; getView draws them as outlines with low alpha.
     */
    HashSet<ShortcutInfo2> selectedItems = new HashSet<>();
    protected FolderInfo dataSource;
    protected final Launcher launcher;
    /**
     * A drag view waiting for a target takes the icon getView builds for its item.
     */
    HashMap<ShortcutInfo2, DragView> dragViews = new HashMap();
    private Object[] sortedIndices;
    boolean suppressSort = false;
    ShortcutInfo2 pendingItem;

    boolean pendingEnabled = false;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ShortcutGridAdapter(Context context, FolderInfo folderInfo) {
        super(context, 0, folderInfo.items);
        this.dataSource = folderInfo;
        this.launcher = LauncherCore.getInstance(MainApplication.getDelegate(context)).launcher;
        sortItems();
    }

    private void sortItems() {
        // positions in the item list, ordered by rank
        SortedMap map = new TreeMap(orderComparator);
        int index = 0;
        for (ShortcutInfo2 shortcutInfo2 : this.dataSource.items) {
            int nextIndex = index + 1;
            // With equal ranks the later list item goes before the earlier one, since compare(new,
            // existing) is -1: A and B both at rank 0, in that list order, give sortedIndices [1,
            // 0].
            map.put(shortcutInfo2, Integer.valueOf(index));
            index = nextIndex;
        }
        // sortedIndices[p] is the list index of the item shown at position p; e.g. ranks [2, 0, 1]
        // give [1, 2, 0].
        this.sortedIndices = map.values().toArray();
        // With suppressSort set the ranks are neither renumbered nor saved.
        if (!this.suppressSort && updateOrderIndices()) {
            saveOrder();
        }
    }

    /**
     * Must run after sortedIndices is rebuilt: renumbers ranks to display positions, e.g. [3, 7,
     * 9] become [0, 1, 2], and returns whether any rank changed.
     */
    private boolean updateOrderIndices() {
        int itemCount = getItemCount();
        boolean changed = false;
        for (int i = 0; i < itemCount; i++) {
            if (getItemAt(i).rank != i) {
                changed = true;
            }
            getItemAt(i).rank = i;
        }
        return changed;
    }

    public ShortcutInfo2 getItemAt(int position) {
        // Positions index sortedIndices as built by the last sortItems.
        return (ShortcutInfo2) super.getItem(((Integer) this.sortedIndices[position]).intValue());
    }

    public final FolderInfo getDataSource() {
        return this.dataSource;
    }

    /**
     * Expects ranks equal to positions. E.g. from 3 to 1 with one selected item: the range is
     * 1..3, items at 1 and 2 go to ranks 2 and 3, the selected item goes to rank 1, and the notify
     * re-sorts.
     */
    public final void shiftItems(int from, int to) {
        int size = this.selectedItems.size();
        int position = Math.min(to, from);
        int end = Math.min(Math.max((to + size) - 1, (from + size) - 1), getCount() - 1);
        int distance = Math.abs(to - from);
        boolean towardsStart = position == to;
        // A negative from or to skips the rank changes but still notifies.
        if (position >= 0) {
            while (position <= end) {
                ShortcutInfo2 itemAt = getItemAt(position);
                if (towardsStart) {
                    if (!this.selectedItems.contains(itemAt)) {
                        itemAt.rank += size;
                    } else {
                        itemAt.rank -= distance;
                    }
                } else if (!this.selectedItems.contains(itemAt)) {
                    itemAt.rank -= size;
                } else {
                    itemAt.rank += distance;
                }
                position++;
            }
        }
        notifyDataSetChanged();
    }

    public final void updateItems() {
        if (!isLayoutLocked()) {
            sortItems();
            // The superclass method is called because the override here would call back into
            // updateItems.
            super.notifyDataSetChanged();
            this.launcher.updateFolderBadge(this.dataSource);
        }
    }

    protected void onEditModeChanged(boolean editMode) {
    }

    /**
     * The folder's recommendations came or went (FolderInfo.hasRecommend): the grid follows, on the
     * main thread (the folder refreshes that state on the async thread after attachToLauncher).
     */
    public void setHasRecommend(boolean hasRecommend) {
        LauncherUtils2.post(this::notifyDataSetChanged);
    }

    public void setRecommendEnabled(boolean enabled) {
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return getCount();
    }

    public final void saveOrder() {
        LauncherModel.updateFolderItems(getContext(), this.dataSource);
    }

    @Override
    public long getItemId(int position) {
        return getItemAt(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ShortcutInfo2 shortcutInfo2 = getItemAt(position);
        // Inflates a new icon on each call.
        ShortcutIcon icon = ShortcutIcon.inflate(R.layout.application, this.launcher, viewGroup, shortcutInfo2);
        // the grid takes the item's taps and long presses only when the item itself is not focusable
        icon.setFocusable(false);
        if (icon.getGhostView() != null) {
            icon.setVisibility(View.INVISIBLE);
        }
        if (this.selectedItems.contains(shortcutInfo2)) {
            icon.setOutLineShortcutIcon(true);
            icon.setLayerType(1, null);
            // Selected items are fully transparent when isNotOverlayState is true and 0.2
            // otherwise.
            icon.setAlpha(this.launcher.isNotOverlayState() ? 0.0f : 0.2f);
        } else {
            icon.setOutLineShortcutIcon(false);
            icon.setLayerType(icon.getDefaultLayerType(), null);
            icon.setAlpha(1.0f);
        }
        if (this.dragViews.containsKey(shortcutInfo2)) {
            DragView dragView = this.dragViews.get(shortcutInfo2);
            // The drag view takes this icon as its target, and the icon is hidden while the drag
            // view stands in its place.
            if (dragView.isWaitingForTarget()) {
                dragView.setTargetIcon(icon);
                icon.setVisibility(View.INVISIBLE);
            }
        }
        // Items in this folder get folder title styling; any other container gets workspace
        // titles.
        if (shortcutInfo2.container == this.dataSource.id) {
            icon.updateTitleForFolder();
        } else {
            icon.setTitleColorMode(false, false, 0);
            icon.updateTitleForWorkspace();
        }
        // Hidden only when this is the pending item and pendingEnabled is set.
        if (!(this.pendingItem == null || this.pendingItem != shortcutInfo2 || this.pendingEnabled == false)) {
            icon.setVisibility(View.INVISIBLE);
        }
        if (icon.getIconContainer().getScaleX() != 1.0f) {
            icon.resetIconScale();
        }
        // Edit mode is on only when the lock-cells switch is off and isNotOverlayState is true.
        icon.setEditMode(!(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn() || !this.launcher.isNotOverlayState()));
        return icon;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-sorts and notifies observers through updateItems, then the folder's listener; both
        // steps are skipped while the layout is locked.
        updateItems();
        if (!isLayoutLocked()) {
            this.dataSource.notifyListener();
        }
    }
}
