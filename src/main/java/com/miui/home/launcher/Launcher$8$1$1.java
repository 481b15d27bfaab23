/*
 * Starts a smooth scroll of the open folder's grid to the item's position. It then schedules the
 * 30 ms settle poll.
 */
package com.miui.home.launcher;

final class Launcher$8$1$1 implements Runnable {
    final Launcher$8$1 parent;

    Launcher$8$1$1(Launcher$8$1 this$2) {
        this.parent = this$2;
    }

    public final void run() {
        FolderGridView folderGrid = this.parent.parent.launcher.folderCling.getFolder().getContent();
        folderGrid.smoothScrollToPosition(this.parent.parent.item.position);
        // Seeds the previous offset so the first poll compares against the offset read just after
        // the scroll began.
        this.parent.parent.launcher.mLastScreenIndex = folderGrid.computeVerticalScrollOffset();
        folderGrid.postOnAnimationDelayed(new Launcher$8$1$1$1(this, folderGrid), 30);
    }
}
