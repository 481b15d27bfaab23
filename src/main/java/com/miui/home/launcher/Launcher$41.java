/*
 * Runnable that applies a touch position as a view transform unless the launcher is loading. The
 * target is the first child of the folder cling when a folder is showing, and the force-touch
 * layer otherwise. Only while a folder is opening and back-home is finishing does it also move the
 * back-home icon, using y and the drop cell.
 */
package com.miui.home.launcher;

import android.view.View;

final class Launcher$41 implements Runnable {
    final int val$dropCellX;
    final int val$dropCellY;
    final boolean val$external;
    final float val$x;
    final float val$y;

    final Launcher this$0;

    Launcher$41(Launcher launcher, float x, float y, int dropCellX, int dropCellY, boolean external) {
        this.this$0 = launcher;
        this.val$x = x;
        this.val$y = y;
        this.val$dropCellX = dropCellX;
        this.val$dropCellY = dropCellY;
        this.val$external = external;
    }

    @Override
    public final void run() {
        if (!this.this$0.isLoading) {
            // Both counts come from halving the drag layer size with integer division; a 1080 by
            // 2340 layer gives 540 and 1170.
            this.this$0.cellCountX = this.this$0.dragLayer.getWidth() / 2;
            this.this$0.cellCountY = this.this$0.dragLayer.getHeight() / 2;
            Object target;
            if (this.this$0.isFolderShowing()) {
                target = this.this$0.folderCling.getChildAt(0);
            } else {
                target = this.this$0.forceTouchLayer;
            }

            Launcher.applyViewTransform(this.this$0, (View)target, this.val$x, this.val$y);
            if (this.this$0.folderOpening && this.this$0.isBackHomeFinishing) {
                Launcher.updateBackHomeIconTranslation(this.this$0, this.val$y, this.val$dropCellX, this.val$dropCellY, this.val$external);
            }

        }
    }
}
