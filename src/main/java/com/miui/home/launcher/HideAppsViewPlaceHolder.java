/*
 * Hosts the hidden-apps lock screen: showContainer inflates the set-password layout for mode 0 or
 * the unlock layout otherwise, restores its state from a Bundle, and on becoming visible updates
 * the status bar and plays an enter animation. startHideAnimation plays the exit animation, whose
 * listener clears the content's state when it starts and, when it ends, hides this view, resets
 * and removes the content and restores the status bar. The hideAppsContainer field links the two
 * paths and is null again after each completed hide.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.allapps.hideapps.HideAppsUnlockLayout;
import com.miui.home.launcher.animate.Interpolators;
import com.miui.home.launcher.compat.StatusBarHelper;
import com.miui.home.launcher.util.AnimationListenerAdapter;

public class HideAppsViewPlaceHolder extends FrameLayout {
    /**
     * Its listener, set in the constructor, performs the full teardown, so simply starting this
     * animation both hides and releases the content.
     */
    private Animation hideAnimation;
    /**
     * Content inflated by the latest showContainer call; the hide listener uses it at start and
     * end, then sets it back to null.
     */
    private HideAppsUnlockLayout hideAppsContainer;
    private Animation showAnimation;

    public HideAppsViewPlaceHolder(Context context) {
        this(context, null);
    }

    public HideAppsViewPlaceHolder(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HideAppsViewPlaceHolder(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Both animations are loaded once per instance and reused for every show and hide, with
        // the same ease-out curve.
        this.showAnimation = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_enter);
        this.showAnimation.setInterpolator(new Interpolators.EaseOutCubic());
        this.hideAnimation = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_exit);
        this.hideAnimation.setInterpolator(new Interpolators.EaseOutCubic());
        this.hideAnimation.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public final void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                HideAppsViewPlaceHolder.this.hideAppsContainer.clearState();
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The steps run in this order because resetState needs the content, and once the
                // views are removed and the field is nulled the content can no longer be reached.
                HideAppsViewPlaceHolder.this.setVisibility(View.GONE);
                HideAppsViewPlaceHolder.this.hideAppsContainer.resetState();
                HideAppsViewPlaceHolder.this.removeAllViews();
                HideAppsViewPlaceHolder.this.hideAppsContainer = null;
                StatusBarHelper.resetStatusBar();
            }
        });
    }

    public final void startHideAnimation() {
        // A request is ignored when this view is not visible or an attached animation has already
        // started, so repeated calls during a running show or hide do nothing.
        if (getVisibility() == View.VISIBLE && (getAnimation() == null || !getAnimation().hasStarted())) {
            startAnimation(this.hideAnimation);
        }
    }

    public final void showContainer(int mode, Bundle bundle) {
        // Clearing first means a repeat call replaces the content instead of stacking a second
        // layout.
        removeAllViews();
        int layoutId = R.layout.hide_apps_unlock_container_view;
        if (mode == 0) {
            layoutId = R.layout.hide_apps_set_password_container_view;
        }
        // Inflating without a parent discards the layout root's own size attributes, so the view
        // is added with explicit match-parent parameters instead.
        View inflate = LayoutInflater.from(getContext()).inflate(layoutId, null);
        addView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both layouts must have a HideAppsUnlockLayout as their root view, or this cast throws
        // ClassCastException.
        this.hideAppsContainer = (HideAppsUnlockLayout) inflate;
        this.hideAppsContainer.restoreState(bundle);
        this.hideAppsContainer.onShow();
        // The status bar and the enter animation are touched on the hidden-to-visible transition
        // and while a hide is attached, which the enter animation replaces so its end does not
        // remove this content. A repeat call while shown just swaps the content.
        if (getVisibility() != View.VISIBLE || getAnimation() == this.hideAnimation) {
            setVisibility(View.VISIBLE);
            StatusBarHelper.updateStatusBar(SystemUtil.isLauncherInLightMode());
            startAnimation(this.showAnimation);
        }
    }
}
