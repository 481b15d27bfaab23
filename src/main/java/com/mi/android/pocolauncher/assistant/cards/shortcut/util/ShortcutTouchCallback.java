/*
 * Lets a RecyclerView's items be reordered by long-press drag but never swiped, by plugging into
 * ItemTouchHelper. Items of view type 4 can neither be dragged nor be dropped onto. Each accepted
 * move is reported to an optional listener as a pair of adapter positions. Dragging is only
 * enabled when the list uses a GridLayoutManager.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import com.mi.android.pocolauncher.assistant.interfaces.SizeChangeListener;

public final class ShortcutTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Told of each accepted move as (source, target) adapter positions; when null, moves still
     * succeed but nobody is notified.
     */
    public SizeChangeListener moveListener;

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // View type 4 gets no movement flags, so such an item can never be picked up.
        if (viewHolder.getItemViewType() == 4) {
            return 0;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager or subclass gets every direction; any other layout manager
        // yields 0, which disables dragging entirely.
        int dragFlags = ((layoutManager) instanceof GridLayoutManager ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.START | ItemTouchHelper.END : 0);
        // Swipe flags are 0, in line with swiping being disabled.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public final boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder source, final RecyclerView.ViewHolder target) {
        StringBuilder sb = new StringBuilder();
        sb.append("onMove() called with: recyclerView = [").append(recyclerView).append("], viewHolder = [").append(source).append("], target = [").append(target).append("]");

        // Type 4 is also refused as a drop target, so other items cannot pass over it.
        if (source.getItemViewType() == 4 || target.getItemViewType() == 4) {
            return false;
        }
        if (moveListener != null) {
            moveListener.onSizeChanged(source.getAdapterPosition(), target.getAdapterPosition());
        }
        // True tells ItemTouchHelper the move took place; this class itself does not reorder the
        // adapter's data.
        return true;
    }

    @Override
    public final void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        StringBuilder sb = new StringBuilder();
        sb.append("onSelectedChanged() called with: viewHolder = [").append(viewHolder).append("], actionState = [").append(actionState).append("]");
    }
}
