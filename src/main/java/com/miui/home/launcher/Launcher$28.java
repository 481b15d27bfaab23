/*
 * Dismiss listener that removes the frame layout hosting a popup from the drag layer once the
 * popup closes, so the wrapper does not stay in the view tree.
 */
package com.miui.home.launcher;

import android.widget.FrameLayout;
import android.widget.PopupWindow;

final class Launcher$28 implements PopupWindow.OnDismissListener {
    final Launcher this$0;
    final FrameLayout val$layout;

    Launcher$28(Launcher launcher, FrameLayout layout) {
        this.this$0 = launcher;
        this.val$layout = layout;
    }

    @Override
    public final void onDismiss() {
        this.this$0.dragLayer.removeView(this.val$layout);
    }
}
