/*
 * One-shot layout listener that refreshes the workspace screen indicator after the next global
 * layout and then unregisters itself.
 */
package com.miui.home.launcher;

import android.view.ViewTreeObserver;

final class Workspace$8$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    final Workspace$8 outer;

    Workspace$8$1(Workspace$8 outer) {
        this.outer = outer;
    }

    @Override
    public final void onGlobalLayout() {
        this.outer.workspace.getScreenIndicator().refresh(true);
        // Removing itself keeps the refresh from running on every later layout pass.
        this.outer.workspace.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
