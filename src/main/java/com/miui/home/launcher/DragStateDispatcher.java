package com.miui.home.launcher;

/** Views that change while they are dragged (an app widget hides its scroll state). */
public final class DragStateDispatcher {
    private DragStateDispatcher() {
    }

    public interface DragStateListener {
        void onDragStart();

        void onDragEnd();
    }
}
