/*
 * Runnable that attaches the captured folder to the launcher, letting the attach happen later on
 * whatever queue it is posted to.
 */
package com.miui.home.launcher;

final class Launcher$27 implements Runnable {
    final Launcher this$0;
    final FolderInfo val$folder;

    Launcher$27(Launcher launcher, FolderInfo folder) {
        this.this$0 = launcher;
        this.val$folder = folder;
    }

    @Override
    public final void run() {
        this.val$folder.attachToLauncher(this.this$0);
    }
}
