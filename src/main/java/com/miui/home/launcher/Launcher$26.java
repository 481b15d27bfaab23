/*
 * Runnable that asks the captured folder to refresh its adapter when it is run.
 */
package com.miui.home.launcher;

final class Launcher$26 implements Runnable {
    final Launcher this$0;
    final FolderInfo val$folder;

    Launcher$26(Launcher launcher, FolderInfo folder) {
        this.this$0 = launcher;
        this.val$folder = folder;
    }

    @Override
    public final void run() {
        this.val$folder.refreshAdapter();
    }
}
