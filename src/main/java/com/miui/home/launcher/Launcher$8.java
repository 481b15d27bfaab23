/*
 * First step of locating a shortcut inside a folder. It plays the locate animation on the folder
 * icon and waits for it before the next step. The extra delay travels down the chain to the
 * open-animation wait.
 */
package com.miui.home.launcher;

final class Launcher$8 implements Runnable {
    final int extraDelay;
    final FolderIcon folderIcon;
    final Launcher launcher;
    final ShortcutInfo2 item;

    Launcher$8(Launcher this$0, FolderIcon folderIcon, ShortcutInfo2 shortcutInfo2, int extraDelay) {
        this.launcher = this$0;
        this.folderIcon = folderIcon;
        this.item = shortcutInfo2;
        this.extraDelay = extraDelay;
    }

    public final void run() {
        // The int returned by playLocateAnimation is used as the postDelayed delay in
        // milliseconds, so the next step starts when the icon animation ends.
        this.launcher.dragLayer.postDelayed(new Launcher$8$1(this), (long) this.launcher.dragLayer.playLocateAnimation(this.folderIcon, true));
    }
}
