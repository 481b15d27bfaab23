/*
 * Animation end listener that restores the default-screen preview, workspace and editing-entry
 * thumbnail to full alpha and zero offset. It then hides the preview and marks it not showing, so
 * the next showing starts from a reset state.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class Launcher$4 extends AnimatorListenerAdapter {
    final Launcher this$0;

    Launcher$4(Launcher launcher) {
        this.this$0 = launcher;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.this$0.defaultScreenPreview.setAlpha(1.0F);
        this.this$0.defaultScreenPreview.setTranslationY(0.0F);
        this.this$0.workspace.setAlpha(1.0F);
        this.this$0.editingEntryThumbnail.setAlpha(1.0F);
        this.this$0.defaultScreenPreview.setVisibility(View.GONE);
        this.this$0.defaultScreenPreview.setIsShowing(false);
    }
}
