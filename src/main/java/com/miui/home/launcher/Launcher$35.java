/*
 * Makes the captured icon the current back-home icon. A previous one is ended first by running
 * emptyRunnable with isBackHomeCancelled set to true, and the flag is reset afterwards.
 */
package com.miui.home.launcher;

final class Launcher$35 implements Runnable {
    final ShortcutIcon val$icon;

    final Launcher this$0;

    Launcher$35(Launcher launcher, ShortcutIcon icon) {
        this.this$0 = launcher;
        this.val$icon = icon;
    }

    @Override
    public final void run() {
        if (this.this$0.backHomeShortcutIcon != null) {
            this.this$0.isBackHomeCancelled = true;
            this.this$0.emptyRunnable.run();
            this.this$0.isBackHomeCancelled = false;
        }

        this.this$0.backHomeShortcutIcon = this.val$icon;
    }
}
