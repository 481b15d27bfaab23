/*
 * Animator listener that sets the title to the stored label when its animation starts, so with a
 * start delay the text changes only as the fade-in begins, not when the animator is scheduled.
 */
package com.miui.home.launcher.commercial.recommend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

final class RecommendIconAdapter$2 extends AnimatorListenerAdapter {
    final RecommendIconAdapter adapter;
    final CharSequence charSequence;
    final TextView title;

    RecommendIconAdapter$2(RecommendIconAdapter adapter, TextView textView, CharSequence charSequence) {
        this.adapter = adapter;
        this.title = textView;
        this.charSequence = charSequence;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        this.title.setText(this.charSequence);
    }
}
