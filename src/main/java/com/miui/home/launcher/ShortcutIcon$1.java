package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

/**
 * One step of a recommended app's loading dots: when a dot has lit up, it dims and the next dot
 * lights up, until the icon stops loading or the folder closes.
 */
public class ShortcutIcon$1 extends AnimatorListenerAdapter {
    private final ShortcutIcon icon;
    private final ObjectAnimator dim;
    private final ObjectAnimator nextHighlight;

    public ShortcutIcon$1(ShortcutIcon icon, ObjectAnimator dim, ObjectAnimator nextHighlight) {
        this.icon = icon;
        this.dim = dim;
        this.nextHighlight = nextHighlight;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!icon.stopLoading && ShortcutIcon.loadingAnimationEnabled) {
            dim.start();
            nextHighlight.start();
        }
    }
}
