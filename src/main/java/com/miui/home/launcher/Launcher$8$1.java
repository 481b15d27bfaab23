/*
 * Posts a folder update for the icon's FolderInfo. It then waits the folder open duration plus the
 * extra delay before scrolling to the item.
 */
package com.miui.home.launcher;

final class Launcher$8$1 implements Runnable {
    final Launcher$8 parent;

    Launcher$8$1(Launcher$8 this$1) {
        this.parent = this$1;
    }

    public final void run() {
        this.parent.launcher.postFolderUpdate((FolderInfo) this.parent.folderIcon.getTag());
        this.parent.folderIcon.postDelayed(new Launcher$8$1$1(this), (long) (Folder.openAnimDuration + this.parent.extraDelay));
    }
}
