/*
 * Each frame treats the animator's Float value as progress. It fades the default screen preview
 * out by 1 − progress and slides it down by up to half its height. The workspace and editing
 * thumbnail fade in to match.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;

final class Launcher$5 implements ValueAnimator.AnimatorUpdateListener {
    final Launcher launcher;

    Launcher$5(Launcher this$0) {
        this.launcher = this$0;
    }

    public final void onAnimationUpdate(ValueAnimator animation) {
        float progress = ((Float) animation.getAnimatedValue()).floatValue();
        this.launcher.defaultScreenPreview.setAlpha(1.0f - progress);
        // For example, height 401 and progress 0.5 give translationY 100, because integer division
        // halves 401 to 200 first.
        this.launcher.defaultScreenPreview.setTranslationY(progress * ((float) (this.launcher.defaultScreenPreview.getHeight() / 2)));
        this.launcher.workspace.setAlpha(progress);
        this.launcher.editingEntryThumbnail.setAlpha(progress);
    }
}
