/*
 * Runnable that snaps the workspace to the screen index captured at construction, when run later.
 */
package com.miui.home.launcher;

final class Launcher$9 implements Runnable {
    final Launcher launcher;
    final int screen;

    Launcher$9(Launcher this$0, int screen) {
        this.launcher = this$0;
        this.screen = screen;
    }

    public final void run() {
        this.launcher.workspace.snapToScreen(this.screen);
    }
}
