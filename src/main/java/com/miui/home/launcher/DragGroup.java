/*
 * Holds the state of one drag of one or more items: their drag views and sources, the touch point,
 * drop results, and a cursor, currentIndex, that the getCurrent methods read. Drop handling walks
 * the cursor with advance, which marks successes and wraps back to zero after the last view.
 * endDrag then cancels failed items at their sources, forces a layout and finishes every view. A
 * no-space toast is added to the first view's owner and follows that view as it moves.
 */
package com.miui.home.launcher;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.widget.NoSpaceToast;

import java.util.ArrayList;

public final class DragGroup {
    DragView[] dragViews;
    public int touchX;
    public int touchY;
    public int dropIndex;
    public int dropMode;
    int updateCount;
    private int currentIndex;
    private int removedCount;
    public int offsetX;
    public int offsetY;
    boolean canAccept;
    boolean isDragging;
    boolean dropped;
    String dropAnnouncement;
    DragSource[] dragSources;
    ArrayList<DragController.Callback> dragListeners;
    AccessibilityAnnouncer announcer;
    NoSpaceToast noSpaceToast;
    public Runnable onFinish;
    public boolean cancelled;
    /** A target that places the item itself sets this, and the drag view does not fly to it. */
    public boolean skipDropAnimation;

    public DragGroup(DragView[] dragViews, DragSource[] dragSources) {
        this.touchX = -1;
        this.touchY = -1;
        this.offsetX = -1;
        this.offsetY = -1;
        this.dragListeners = null;
        this.dragSources = null;
        this.onFinish = null;
        this.cancelled = false;
        this.updateCount = 0;
        this.dragViews = dragViews;
        this.dragSources = dragSources;
        // dragViews must be non-empty; the toast is inflated and attached to the owner of the
        // first view and starts hidden.
        this.noSpaceToast = (NoSpaceToast)((LayoutInflater)MainApplication.getInstance().getSystemService("layout_inflater")).inflate(R.layout.no_space_toast, this.dragViews[0].getOwner(), false);
        this.dragViews[0].getOwner().addView(this.noSpaceToast);
        this.noSpaceToast.setVisibility(View.GONE);
        // Each view gets a back-reference to this group.
        for (DragView dragView : dragViews) {
            dragView.setDragGroup(this);
        }
        this.currentIndex = 0;
        this.removedCount = 0;
        this.isDragging = false;
        this.canAccept = true;
    }

    /**
     * Out-of-range indices return null instead of throwing.
     */
    public final ItemInfo getDragInfoAt(int index) {
        if (index < 0 || index >= this.dragViews.length) {
            return null;
        }
        return this.dragViews[index].getDragInfo();
    }

    /**
     * Moves every view by the same offset, then repositions the toast above the first view.
     */
    public final void setDragOffset(int x, int y) {
        DragView[] views;
        int count = (views = this.dragViews).length;
        for (int i = 0; i < count; ++i) {
            views[i].move(x, y);
        }
        this.noSpaceToast.positionAbove(this.dragViews[0]);
    }

    public final void announce(CharSequence charSequence) {
        if (this.announcer != null) {
            this.announcer.announce(charSequence);
        }
    }

    public final void endDrag(boolean canceled) {
        this.isDragging = false;
        this.dropMode = 3;
        int count = this.dragViews.length;
        this.currentIndex = 0;
        // First pass: a view whose drop did not succeed cancels at its source and clears
        // canAccept, which then stays false for every view in the second pass.
        while (this.currentIndex < count) {
            if (!this.getCurrentView().dropSucceeded) {
                this.getCurrentDragSource().onDragCanceled(this);
                this.canAccept = false;
            }
            ItemInfo dragInfo = this.getCurrentDragInfo();
            if (dragInfo != null && dragInfo instanceof ShortcutInfo2) {
                ((ShortcutInfo2)dragInfo).isDragging = false;
            }
            ++this.currentIndex;
        }
        // Layout is forced between the passes, so views finish against positions already updated
        // by the drops.
        Launcher.performLayoutNow(this.dragViews[0].getRootView());
        this.currentIndex = 0;
        while (this.currentIndex < count) {
            DragView dragView = this.getCurrentView();
            if (canceled) {
                dragView.setCanceledMode();
            }
            dragView.finishDrag(this.canAccept);
            ++this.currentIndex;
        }
        // The cursor and removed count are reset so the group can be walked again.
        this.removedCount = 0;
        this.currentIndex = 0;
    }

    public final boolean hasMultipleViews() {
        return this.dragViews.length > 1;
    }

    /**
     * E.g. 3 views with 2 successful drops leave 1.
     */
    public final int getRemainingCount() {
        return this.dragViews.length - this.removedCount;
    }

    public final DragSource getDragSourceAt(int index) {
        return this.dragViews[index].getDragSource();
    }

    /**
     * Steps the cursor, counting a success for the view it leaves. It returns false and wraps to 0
     * after the last view, so a caller looping while it returns true visits each view once.
     */
    public final boolean advance(boolean succeeded) {
        if (succeeded) {
            this.dragViews[this.currentIndex].dropSucceeded = true;
            ++this.removedCount;
        }
        if (++this.currentIndex >= this.dragViews.length) {
            this.currentIndex = 0;
            return false;
        }
        return true;
    }

    public final DragView getCurrentView() {
        return this.dragViews[this.currentIndex];
    }

    public final ItemInfo getCurrentDragInfo() {
        return this.dragViews[this.currentIndex].getDragInfo();
    }

    public final Bitmap getCurrentOutline() {
        return this.dragViews[this.currentIndex].getOutline();
    }

    public final boolean isFirst() {
        return this.currentIndex == 0;
    }

    public final boolean isLast() {
        return this.currentIndex == this.dragViews.length - 1;
    }

    public final DragSource getCurrentDragSource() {
        return this.dragViews[this.currentIndex].getDragSource();
    }

    public final void incrementUpdateCount() {
        ++this.updateCount;
    }

    /**
     * Center of the current view: touch minus grab offset gives the top left, then half the size
     * is added; e.g. touchX 500, offsetX 40 and width 100 give 510. Touch and offsets start at -1
     * until set.
     */
    public final int[] getCurrentPosition() {
        int[] position = new int[2];
        if (this.getCurrentView() != null) {
            position[0] = this.touchX - this.offsetX + this.getCurrentView().getWidth() / 2;
            position[1] = this.touchY - this.offsetY + this.getCurrentView().getHeight() / 2;
        } else {
            position[0] = this.touchX;
            position[1] = this.touchY;
        }
        return position;
    }

    /** The drag view flies to the target before the drop is finished. */
    public final boolean isAnimatingDrop() {
        return !this.skipDropAnimation;
    }

    public final void cancelAnnounce() {
        if (this.announcer != null) {
            this.announcer.cancel();
        }
    }
}
