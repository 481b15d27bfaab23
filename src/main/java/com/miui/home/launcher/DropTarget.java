package com.miui.home.launcher;

import android.view.View;

/**
 * Receives the drag lifecycle for a whole DragGroup, not for single views.
 */
public interface DropTarget {
    boolean acceptDrop(DragGroup dragGroup);
    boolean canDrop(DragGroup dragGroup);
    View getHitView();
    DropAnnouncer getOnDropAnnounce();
    boolean isDropEnabled();
    void onDragEnd();
    void onDragEnter(DragGroup dragGroup);
    void onDragLeave(DragGroup dragGroup);
    void onDragStart(DragGroup dragGroup);
    void onDrop(DragGroup dragGroup);

    DropTarget findDropTarget(DragGroup dragGroup);

    /** Told once the dropped items have all been offered and the drag has ended. */
    default void onDropFinished() {
    }

    /**
     * Supplies the text announced when the group is dropped.
     */
    interface DropAnnouncer {
        String getDropAnnouncement(DragGroup dragGroup);
    }
}
