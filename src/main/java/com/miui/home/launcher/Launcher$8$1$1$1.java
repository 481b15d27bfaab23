/*
 * Last link of the folder-locate chain. It polls the folder grid every 30 ms until the scroll
 * offset stops changing and the item's view is found, then plays the locate animation on that
 * icon. It reaches the launcher and the item through three parent links.
 */
package com.miui.home.launcher;

import android.view.View;

final class Launcher$8$1$1$1 implements Runnable {
    private final FolderGridView folderGrid;
    private final Launcher$8$1$1 parent;

    Launcher$8$1$1$1(Launcher$8$1$1 this$3, FolderGridView folderGridView) {
        this.parent = this$3;
        this.folderGrid = folderGridView;
    }

    public final void run() {
        View targetView = this.folderGrid.findViewWithTag(this.parent.parent.parent.item);
        int scrollPosition = this.folderGrid.computeVerticalScrollOffset();
        // An offset equal to the previous poll's offset counts as settled. Here mLastScreenIndex
        // holds that previous scroll offset, not a screen index.
        if (targetView != null && this.parent.parent.parent.launcher.mLastScreenIndex == scrollPosition) {
            this.parent.parent.parent.launcher.dragLayer.playLocateAnimation((ShortcutIcon) targetView, false);
        } else if (this.parent.parent.parent.launcher.isFolderShowing()) {
            // keep polling until the smooth scroll has settled
            this.parent.parent.parent.launcher.mLastScreenIndex = scrollPosition;
            // The runnable reposts itself while the folder stays open. If the item's view never
            // appears, polling continues until the folder closes.
            this.folderGrid.postOnAnimationDelayed(this, 30);
        } else {
            // The folder closed before the item was located, so the animating flag is cleared and
            // polling stops.
            this.parent.parent.parent.launcher.isAnimating = false;
        }
    }
}
