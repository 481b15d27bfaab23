/*
 * Runnable that plays the locate animation on one shortcut's icon view, with the flag that
 * Launcher$8 sets to true for a folder icon set to false.
 */
package com.miui.home.launcher;

final class Launcher$7 implements Runnable {
    final Launcher launcher;
    final ShortcutInfo2 item;

    Launcher$7(Launcher this$0, ShortcutInfo2 shortcutInfo2) {
        this.launcher = this$0;
        this.item = shortcutInfo2;
    }

    public final void run() {
        this.launcher.dragLayer.playLocateAnimation(this.item.getIconView(), false);
    }
}
