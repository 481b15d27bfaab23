/*
 * Holds the row's item icons as equal-width children and keeps each item's saved cellX equal to
 * its child index. A down touch records the child under the finger, and a long press then starts a
 * drag of it through the drag controller. A drop inserts the view at the slot under the finger,
 * writes a new item's row and then renumbers every child. As the drag source, the row renumbers
 * after its item leaves and puts the view back when the drag is canceled. The launcher and drag
 * controller must be set first, or adding and dragging do nothing.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.drag.TouchState;
import com.miui.home.launcher.util.LauncherUtils2;

/**
 * The row of icons under the screens (container -101). Its children are the item icons in cellX
 * order; a drop inserts the item at the slot under the finger and the others close up.
 */
public class HotSeats extends LinearLayout implements DropTarget, DragSource, ThemeUtils.DarkModeListener {
    private Launcher launcher;
    private DragController dragController;
    /** Set when the row was cleared and waits to be bound again. */
    public boolean dirty;
    private View pressedChild;
    /**
     * Fires after a held press and drags the child that ACTION_DOWN stored in pressedChild, so the
     * two must stay in this order.
     */
    private final LongPressHelper longPressHelper = new LongPressHelper(this, v -> startDragOfPressed());

    public HotSeats(Context context) {
        this(context, null);
    }

    public HotSeats(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setLaucher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /** Shortcuts and folders may sit in the row. */
    public static boolean canAccept(ItemInfo info) {
        if (info == null) {
            return false;
        }
        switch (info.itemType) {
            case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
            case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
            case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
            case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT:
                return true;
            default:
                return false;
        }
    }

    public int getCapacity() {
        // The row holds at most as many icons as the grid has columns.
        return GridUtils.getColumnCount();
    }

    public int getScreenCount() {
        return getChildCount();
    }

    public View getChild(int index) {
        return getChildAt(index);
    }

    /** The icon of the folder when it sits in the row. */
    public View getFolderView(FolderInfo folderInfo) {
        for (int i = 0; i < getChildCount(); i++) {
            // Matches by identity of the tag, not by equality of the folder's fields.
            if (getChildAt(i).getTag() == folderInfo) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Creates the item's icon and puts it at the slot; null when the row is full. */
    public ItemIcon addItem(ItemInfo info, int cellX, boolean animate) {
        // With no launcher or a full row no icon is made, and the caller gets null.
        if (launcher == null || getChildCount() >= getCapacity()) {
            return null;
        }
        ItemIcon icon = launcher.createItemIcon(this, info);
        if (icon != null) {
            // Only container and screen change here; cellX is left as it is and only picks the
            // slot.
            info.container = LauncherSettings.Favorites.CONTAINER_HOTSEAT;
            info.screenId = -1;
            insertAt(icon, cellX);
            if (animate) {
                icon.setAlpha(0f);
                icon.animate().alpha(1f).setDuration(200);
            }
        }
        return icon;
    }

    private void insertAt(View view, int cellX) {
        // addView fails for a view that already has a parent, so it is detached from its old one
        // first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The view goes before the first child whose cellX is greater, so an equal cellX lands
        // after. For children at 0, 1 and 3, cellX 2 gives index 2. Children without an item are
        // stepped over.
        int index = 0;
        while (index < getChildCount()) {
            ItemInfo other = CellLayout.getItemInfo(getChildAt(index));
            if (other != null && other.cellX > cellX) {
                break;
            }
            index++;
        }
        // Zero width with weight 1 splits the row evenly among the icons.
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        addView(view, index, lp);
    }

    /** Each item's cellX becomes its slot; moved items are written back. */
    private void renumber() {
        for (int i = 0; i < getChildCount(); i++) {
            ItemInfo info = CellLayout.getItemInfo(getChildAt(i));
            // Only items whose slot or container differ are written. Inserting at index 1 into A0,
            // B1, C2 rewrites B to 2 and C to 3, and leaves A alone.
            if (info != null && (info.cellX != i || info.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT)) {
                LauncherModel.moveItemInDatabase(getContext(), info, LauncherSettings.Favorites.CONTAINER_HOTSEAT, -1, i, -1);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedChild = null;
                // Only x is compared, so a press anywhere in a child's column counts; a press in a
                // gap leaves pressedChild null and starts no long press.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
                        pressedChild = child;
                    }
                }
                if (pressedChild != null) {
                    longPressHelper.start();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressHelper.cancel();
                break;
            default:
                break;
        }
        // Returns false so the children still get their own touches; the row only watches for the
        // long press.
        return false;
    }

    /** A long-pressed icon of the row is dragged, unless the cells are locked. */
    private boolean startDragOfPressed() {
        View child = pressedChild;
        if (child == null || dragController == null || launcher == null || dragController.isDragging()) {
            return false;
        }
        // With the cells locked, the hint is shown and true is returned, so the press counts as
        // handled but no drag begins.
        if (DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn()) {
            LauncherUtils2.showCellsLockedHint(launcher);
            return true;
        }
        performHapticFeedback(0, 1);
        child.setPressed(false);
        return dragController.startDragView(child, this, 0, new TouchState());
    }

    public void refresh() {
        dirty = false;
        requestLayout();
        invalidate();
    }

    public void reset() {
        removeAllViews();
        dirty = true;
    }

    @Override
    public void applyTheme() {
        invalidate();
    }

    // --- drop target ---

    @Override
    public boolean acceptDrop(DragGroup dragGroup) {
        ItemInfo info = dragGroup.getCurrentDragInfo();
        // An item already in the row passes even when the row is full, since it only moves within
        // it.
        return canAccept(info) && (getChildCount() < getCapacity() || (info != null && info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT));
    }

    private int slotAt(int x) {
        int count = getChildCount();
        if (count == 0 || getWidth() == 0) {
            return 0;
        }
        // Splits the width into count+1 equal bands. For width 500 with 4 icons, x 260 gives
        // 260*5/500 = 2, slot 2. The result is clamped to 0..count, and an empty or unmeasured row
        // gives 0.
        return Math.max(0, Math.min(x * (count + 1) / getWidth(), count));
    }

    @Override
    public boolean canDrop(DragGroup dragGroup) {
        ItemInfo info = dragGroup.getCurrentDragInfo();
        if (!canAccept(info) || getChildCount() >= getCapacity()) {
            return false;
        }
        View view = dragGroup.getCurrentView().getContent();
        // an open folder's item stays in the folder's grid, which cannot give it up: it gets a new icon
        if (view == null || view.getTag() != info || view instanceof DragController.ViewHolder || view.getParent() instanceof AdapterView) {
            view = launcher.createItemIcon(this, info);
        }
        if (view == null) {
            return false;
        }
        int slot = slotAt(dragGroup.touchX);
        // An id of -1 marks an item with no row in the database yet.
        boolean isNew = info.id == -1;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Removing the view may have taken it out of this row, which shortens it, so the slot is
        // clamped to the current count.
        addView(view, Math.min(slot, getChildCount()), new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        view.setVisibility(VISIBLE);
        view.setAlpha(1f);
        // a moved item keeps its old place until renumber() writes the new one to its row
        if (isNew) {
            info.container = LauncherSettings.Favorites.CONTAINER_HOTSEAT;
            info.screenId = -1;
            info.cellX = slot;
            info.cellY = -1;
            // A new item gets its row here with the slot as cellX; renumber below then settles the
            // indexes of the others.
            LauncherCore.getInstance(getContext()).launcherReceiver.addItemToDatabase(getContext(), info);
            if (info instanceof ShortcutInfo2) {
                launcher.trackDeepShortcut((ShortcutInfo2) info);
            }
        }
        renumber();
        return true;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public DropTarget.DropAnnouncer getOnDropAnnounce() {
        return null;
    }

    @Override
    public boolean isDropEnabled() {
        // The row takes drops only while it is on screen.
        return isShown();
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onDragEnter(DragGroup dragGroup) {
    }

    @Override
    public void onDragLeave(DragGroup dragGroup) {
    }

    @Override
    public void onDragStart(DragGroup dragGroup) {
    }

    @Override
    public void onDrop(DragGroup dragGroup) {
    }

    /** A folder icon of the row under the finger takes the drop. */
    @Override
    public DropTarget findDropTarget(DragGroup dragGroup) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the middle half of a child counts; for a child 100 wide at left 0, x must be
            // from 25 up to 75. An item cannot be dropped on its own icon.
            if (child instanceof DropTarget && child.getTag() != dragGroup.getCurrentDragInfo()
                    && dragGroup.touchX >= child.getLeft() + child.getWidth() / 4
                    && dragGroup.touchX < child.getRight() - child.getWidth() / 4) {
                DropTarget target = (DropTarget) child;
                // The first child in range decides the result: if it refuses the drop, null is
                // returned without looking at the others.
                return target.isDropEnabled() && target.acceptDrop(dragGroup) ? target : null;
            }
        }
        return null;
    }

    // --- drag source ---

    @Override
    public void onDropCompleted(DropTarget dropTarget, DragGroup dragGroup) {
        // A drop on the row has already renumbered in canDrop; a drop elsewhere leaves a gap that
        // renumber closes.
        if (dropTarget != this) {
            renumber();
        }
    }

    @Override
    public void onDragCanceled(DragGroup dragGroup) {
        ItemInfo info = dragGroup.getCurrentDragInfo();
        View view = dragGroup.getCurrentView().getContent();
        // A canceled drag puts the item's own view back by its unchanged cellX, unless it is still
        // in the row.
        if (info != null && view != null && view.getTag() == info && view.getParent() != this) {
            insertAt(view, info.cellX);
        }
        if (view != null) {
            view.setVisibility(VISIBLE);
            view.setAlpha(1f);
        }
    }
}
