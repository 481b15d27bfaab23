/*
 * Listener that inserts a newly created screen at a fixed index when the screen-added callback
 * reports its id. It updates the id list, the child views and the current screen position. It then
 * applies edit and preview mode, asks for layout, refreshes the indicator after that layout, and
 * runs any screen-add work that was queued while the screen was pending. The screen type is always
 * 0. Removal events are ignored.
 */
package com.miui.home.launcher;

import java.util.ArrayList;

final class Workspace$8 implements AppLabelUtils.ScreenIdListener {
    final Workspace workspace;
    final int index;
    final int screenType;

    Workspace$8(Workspace workspace, int index) {
        this.workspace = workspace;
        this.index = index;
        this.screenType = 0;
    }

    @Override
    public final void onScreenAdded(long id) {
        // Valid indexes run from 0 to the list size. With 3 screens, index 3 appends at the end,
        // and index 4 or -1 is ignored entirely, so no pending work runs either.
        if (this.index <= this.workspace.screenIdList.size() && this.index >= 0) {
            this.workspace.lastAddedScreenId = id;
            this.workspace.screenIdList.add(this.index, id);
            CellScreen cellScreen = this.workspace.generateScreen(id, this.screenType);
            this.workspace.addView(cellScreen, this.index);
            // An insert at or before the current screen shifts it right so the same screen stays
            // current. For example, with current 2 and an insert at 1, current becomes 3, capped
            // at the last child index.
            if (index <= this.workspace.currentScreen) {
                this.workspace.currentScreen = Math.min(this.workspace.getChildCount() - 1, this.workspace.currentScreen + 1);
            }
            cellScreen.setEditMode(this.workspace.isInEditMode(), Integer.MIN_VALUE);
            cellScreen.setPreviewMode(this.workspace.isInPreviewMode(), false);
            this.workspace.setupScreen(cellScreen);
            this.workspace.requestLayout();
            if (this.workspace.isInEditMode() || this.workspace.isInPreviewMode()) {
                // In edit or preview mode the scroll range depends on screen types, so it is
                // recomputed for the new screen.
                this.workspace.setScreenScrollRangeByCurrentScreenType();
            }
            this.workspace.getViewTreeObserver().addOnGlobalLayoutListener(new Workspace$8$1(this));
            this.workspace.onScreensChanged();
            // The queue is copied and cleared under the lock, then the copy is run. Clearing first
            // means no entry runs twice, and the lock stops new entries from being queued while
            // the work runs.
            synchronized (this.workspace.pendingAddScreenRunnables) {
                ArrayList<Runnable> arrayList = new ArrayList<>(this.workspace.pendingAddScreenRunnables);
                this.workspace.pendingAddScreenRunnables.clear();
                this.workspace.finishAddingScreen();
                for (Runnable run : arrayList) {
                    run.run();
                }
            }
        }
    }

    @Override
    public final void onScreenRemoved(long id) {
    }
}
