/*
 * Callback for the origin of a drag: told of completed or canceled drops.
 */
package com.miui.home.launcher;

public interface DragSource {

    void onDropCompleted(DropTarget dropTarget, DragGroup dragGroup);
    void onDragCanceled(DragGroup dragGroup);

}
