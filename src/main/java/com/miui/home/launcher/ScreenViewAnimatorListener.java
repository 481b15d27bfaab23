/*
 * Hides a screen view's indicator once its animation ends or is cancelled.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ScreenViewAnimatorListener extends AnimatorListenerAdapter {
    final ScreenView view;

    ScreenViewAnimatorListener(ScreenView view) {
        this.view = view;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        this.view.indicatorView.setVisibility(View.INVISIBLE);
    }

    @Override public final void onAnimationCancel(Animator animation) {
        this.view.indicatorView.setVisibility(View.INVISIBLE);
        // On cancel, the indicator's alpha is also reset to fully opaque, so a later showing does
        // not start partly transparent.
        this.view.indicatorView.setAlpha(1.0f);
    }
}
