/*
 * Marks the launcher as loading for the life of an animation and refreshes the overlay state when
 * it ends.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class Launcher$50 extends AnimatorListenerAdapter {
    final Launcher launcher;

    Launcher$50(Launcher this$0) {
        this.launcher = this$0;
    }

    public final void onAnimationEnd(Animator animation) {
        this.launcher.isLoading = false;
        this.launcher.refreshOverlayState();
    }

    public final void onAnimationStart(Animator animation) {
        this.launcher.isLoading = true;
        // Records how far the folder cling's first child is from full alpha and unit scale. For
        // example, alpha 0.3 stores 0.7. getChildAt(0) returns null if the cling has no child, and
        // the read then throws.
        this.launcher.folderClingAlpha = 1.0f - this.launcher.folderCling.getChildAt(0).getAlpha();
        this.launcher.folderClingScaleX = 1.0f - this.launcher.folderCling.getChildAt(0).getScaleX();
        this.launcher.folderClingScaleY = 1.0f - this.launcher.folderCling.getChildAt(0).getScaleY();
    }
}
