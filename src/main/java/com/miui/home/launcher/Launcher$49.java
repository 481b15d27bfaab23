/*
 * Empties the view that was waiting on a drop once its animation ends, then drops the launcher's
 * reference to it.
 */
package com.miui.home.launcher;

import android.view.ViewGroup;
import android.view.animation.Animation;

final class Launcher$49 implements Animation.AnimationListener {
    final Launcher launcher;

    Launcher$49(Launcher this$0) {
        this.launcher = this$0;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // ThumbnailView is tested before ViewGroup, so clearContent wins if it is both. Other
        // groups lose all children. Null or any other type is only forgotten.
        if (this.launcher.pendingDropView instanceof ThumbnailView) {
            ((ThumbnailView) this.launcher.pendingDropView).clearContent();
        } else if (this.launcher.pendingDropView instanceof ViewGroup) {
            ((ViewGroup) this.launcher.pendingDropView).removeAllViews();
        }
        this.launcher.pendingDropView = null;
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
