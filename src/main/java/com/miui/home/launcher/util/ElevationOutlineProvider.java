/*
 * Animates a view's clip outline. createOutlineAnimator feeds a value running from 0 to 1, or from
 * 1 to 0 when reversed, into the subclass's applyProgress, which updates outlineRect and radius.
 * getOutline then gives the view that rounded rectangle. On start the animator installs this
 * provider and clips the view to it. When shouldUseElevation is true the view is also lowered so
 * its shadow vanishes until the end.
 */
package com.miui.home.launcher.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public abstract class ElevationOutlineProvider extends ViewOutlineProvider {
    protected Rect outlineRect = new Rect();
    protected float radius;

    public final ValueAnimator createOutlineAnimator(final View view, final boolean reverse) {
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{reverse ? 1.0f : 0.0f, reverse ? 0.0f : 1.0f});
        final float elevation = view.getElevation();
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;
            // The outline provider is never handed back to the background once the animation ends.
            private final boolean restoreOutline = false;

            // A cancelled run skips the end cleanup, so a translationZ set at start stays in
            // place.
            public final void onAnimationCancel(Animator animation) {
                this.cancelled = true;
            }

            public final void onAnimationEnd(Animator animation) {
                if (!this.cancelled) {
                    if (restoreOutline) {
                        view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                        view.setClipToOutline(false);
                    }
                    if (ElevationOutlineProvider.this.shouldUseElevation()) {
                        view.setTranslationZ(0.0f);
                    }
                }
            }

            public final void onAnimationStart(Animator animation) {
                view.setOutlineProvider(ElevationOutlineProvider.this);
                view.setClipToOutline(true);
                if (ElevationOutlineProvider.this.shouldUseElevation()) {
                    // elevation was read when the animator was built. A translation Z of minus
                    // that value brings the total Z to 0, so elevation 8 gives translationZ -8.
                    view.setTranslationZ(-elevation);
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                // applyProgress runs before invalidateOutline so that getOutline reads the new
                // rect and radius.
                ElevationOutlineProvider.this.applyProgress(((Float) animation.getAnimatedValue()).floatValue());
                view.invalidateOutline();
                if (!ViewUtils.outlineInvalidatesView) {
                    view.invalidate();
                }
            }
        });
        return animator;
    }

    protected abstract void applyProgress(float progress);

    public abstract boolean shouldUseElevation();

    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(this.outlineRect, this.radius);
    }
}
