/*
 * Records a view's visibility, translation and alpha, then makes it visible, untranslated and
 * fully opaque; restore reapplies the recorded values.
 */
package com.miui.home.launcher.util;

import android.view.View;

public final class ViewSnapshotImpl implements ViewSnapshot {
    float alpha;
    int visibility;
    View view;
    float translationX;
    float translationY;

    public ViewSnapshotImpl(View view) {
        this.view = view;
    }

    @Override
    public final void saveAndShow() {
        // Must be called before restore; a restore with nothing saved applies the field defaults,
        // which are alpha 0 and visibility 0 (VISIBLE).
        this.visibility = this.view.getVisibility();
        this.translationX = this.view.getTranslationX();
        this.translationY = this.view.getTranslationY();
        this.alpha = this.view.getAlpha();
        this.view.setVisibility(View.VISIBLE);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.view.setAlpha(1.0f);
    }

    @Override
    public final void restore() {
        this.view.setVisibility(this.visibility);
        this.view.setAlpha(this.alpha);
        this.view.setTranslationX(this.translationX);
        this.view.setTranslationY(this.translationY);
    }
}
