/*
 * A drop-target button that asks the launcher to group shortcuts into a folder, either by a press
 * (using the launcher's own item and folder arrays) or by a drop (using the dragged items).
 * updateGroupState decides which path runs: it turns the button active when grouping is possible,
 * and otherwise stores a reason code in groupIndex. animateIn later turns that code into a toast.
 * performAction and finishDrop both branch on buttonActive, so updateGroupState must reflect the
 * current state before a press or drop.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.miui.home.R;

public class GroupDropTarget extends ButtonDropTarget {
    /**
     * Stays -1 until a refusal is recorded. Codes 0, 1 and 2 each pick a toast in animateIn, and
     * any other value shows nothing.
     */
    private int groupIndex = -1;

    public GroupDropTarget(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public GroupDropTarget(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setTag("GroupDropTarget");
    }

    @Override
    protected final boolean acceptsItems(ShortcutInfo2[] items) {
        return true;
    }

    @Override
    protected final boolean canDrop2(DragGroup d) {
        boolean accepts = false;
        // Outside the state reported by isNotOverlayState every drop is refused. Otherwise only
        // the current drag info counts: a ShortcutInfo2 is accepted, while anything else,
        // including null, is not.
        if (!this.launcher.isNotOverlayState()) {
            return false;
        }
        Object dragInfo = d.getCurrentDragInfo();
        if (dragInfo instanceof ShortcutInfo2) {
            accepts = true;
        }
        return accepts;
    }

    @Override
    protected final void performAction() {
        if (this.buttonActive) {
            this.launcher.groupIconsIntoFolder(this.launcher.getItemsArray(), this.launcher.getFolderInfosArray());
        } else {
            animateIn();
        }
    }

    // Shows the toast matching the last reason why grouping was not possible.
    private void animateIn() {
        switch (this.groupIndex) {
            case 0:
                com.miui.home.launcher.util.LauncherUtils2.showToast(this.launcher, R.string.edit_mode_group_error_full, Toast.LENGTH_SHORT);
                return;
            case 1:
                com.miui.home.launcher.util.LauncherUtils2.showToast(this.launcher, R.string.edit_mode_group_error_in_folder, Toast.LENGTH_SHORT);
                return;
            case 2:
                com.miui.home.launcher.util.LauncherUtils2.showToast(this.launcher, R.string.edit_mode_group_error_one_folder, Toast.LENGTH_SHORT);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDragEnd() {
    }

    /**
     * A true canGroup only activates the button and leaves the old groupIndex in place. A false
     * one stores the reason and deactivates, so updateGroupState(false, 1) followed by a press
     * shows the in-folder toast.
     */
    public final void updateGroupState(boolean canGroup, int groupIndex) {
        if (canGroup) {
            if (this.buttonActive) {
                return;
            }
            setButtonActive(true);
            return;
        }
        this.groupIndex = groupIndex;
        if (this.buttonActive) {
            setButtonActive(false);
        }
    }

    @Override
    public final void onDrop(DragGroup d) {
        super.onDrop(d);
    }

    @Override
    public final DropTarget findDropTarget(DragGroup d) {
        // Returning null offers no nested target inside this button.
        return null;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public final void finishDrop(DragGroup d) {
        boolean isWholeFolder = false;
        // Both arrays are parallel to d.dragViews, so index i holds the drag info and source of
        // view i.
        ShortcutInfo2[] shortcutInfos = new ShortcutInfo2[d.dragViews.length];
        DragSource[] sources = new DragSource[d.dragViews.length];
        for (int i = 0; i < d.dragViews.length; i++) {
            shortcutInfos[i] = (ShortcutInfo2) d.getDragInfoAt(i);
            sources[i] = d.getDragSourceAt(i);
        }
        int length = shortcutInfos.length;
        // Grouping fails when every dragged item came out of one folder that is now empty.
        FolderInfo currentFolder = null;
        boolean sameFolder = true;
        int i = 0;
        while (i < length) {
            ShortcutInfo2 s = shortcutInfos[i];
            // A null item or one on the desktop or hotseat ends the check. For example, three
            // items from one folder whose items list is now empty set reason 2.
            if (s == null || s.container == LauncherSettings.Favorites.CONTAINER_DESKTOP || s.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                sameFolder = false;
                break;
            }
            FolderInfo f = this.launcher.getFolder(s.container);
            if (f == null || (currentFolder != null && currentFolder != f)) {
                sameFolder = false;
                break;
            }
            currentFolder = f;
            i++;
        }
        if (sameFolder && currentFolder != null) {
            if (currentFolder.items.size() == 0) {
                isWholeFolder = true;
            }
        }
        if (isWholeFolder) {
            // This clears buttonActive, so the check below takes the refusal path for this same
            // drop.
            updateGroupState(false, 2);
        }
        if (this.buttonActive) {
            // Each non-null item is prepared, but the arrays are passed whole, nulls included,
            // together with their sources.
            for (ShortcutInfo2 s2 : shortcutInfos) {
                if (s2 != null) {
                    s2.prepareForGroup();
                }
            }
            this.launcher.groupIconsIntoFolder(shortcutInfos, sources);
            return;
        }
        i = 0;
        // Items are put back in order; a null item is skipped and the ones after it are still
        // re-added and prepared.
        while (i < length) {
            if (shortcutInfos[i] != null) {
                this.launcher.addItem(shortcutInfos[i], false);
                shortcutInfos[i].prepareForGroup();
            }
            i++;
        }
        // The toast follows groupIndex, which may come from an earlier updateGroupState call
        // rather than from this drop.
        animateIn();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The accent colour is read from the theme before the icon and label are set.
        this.currentTextColor = com.miui.home.launcher.util.ColorUtils.getAttrColor(getContext(), android.R.attr.colorAccent);
        setDrawable(R.integer.group);
        setText(R.string.edit_mode_group);
    }
}
