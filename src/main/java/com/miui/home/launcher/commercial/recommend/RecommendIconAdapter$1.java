/*
 * Animator listener that, once the loading frame's fade-out ends, hides that frame and removes
 * itself from the frame's view animator so later animations on that frame don't repeat the hide.
 */
package com.miui.home.launcher.commercial.recommend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;

final class RecommendIconAdapter$1 extends AnimatorListenerAdapter {
    final RecommendIconAdapter adapter;
    final FrameLayout layout;

    RecommendIconAdapter$1(RecommendIconAdapter adapter, FrameLayout frameLayout) {
        this.adapter = adapter;
        this.layout = frameLayout;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.layout.setVisibility(View.GONE);
        this.layout.animate().setListener(null);
    }
}
