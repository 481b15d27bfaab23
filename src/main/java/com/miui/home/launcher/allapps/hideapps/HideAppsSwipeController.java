/*
 * Drives the sliding hidden-apps panel of the all-apps screen: touch events reach a
 * GestureDetector through onTouch, and its fling listener calls show or hide. Each of show and
 * hide either runs one of two 1000 ms EaseOutQuint animators or jumps straight to the end
 * positions. The hidden-apps container slides in from one full width off the left edge while the
 * two side views shift right by the same amount. show and hide read
 * allAppsContainer.hideViewActive to decide whether to act, and both update the background and
 * status bar afterwards. bindViews must be called before any touch, show or hide, since every path
 * dereferences the bound views.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.animate.Interpolators;
import com.miui.home.launcher.compat.StatusBarHelper;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.TouchFilter;
import com.miui.home.settings.background.DrawerBackgroundUtils;

public final class HideAppsSwipeController implements TouchFilter {
    private GestureDetector gestureDetector;
    public float startX;
    public float startY;
    public int pointerId;
    public float lastX;
    public float lastY;
    public int pagingTouchSlop;
    public ValueAnimator hideAnimator;
    public ValueAnimator showAnimator;
    public AllAppsContainerView allAppsContainer;
    HideAppsContainerView hideAppsContainer;
    private View leftView;
    private View rightView;

    /**
     * Turns horizontal flings into show or hide calls; returning true tells onTouch that the event
     * was consumed.
     */
    final class FlingListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Message 1 on this handler carries no work; its presence in the queue only marks that a
         * fling happened within the last 500 ms.
         */
        private Handler handler = new Handler();

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean shouldShowOrHide = false;
            // Flings that are more vertical than horizontal are not handled; for example,
            // velocities (300, -900) return false.
            if (Math.abs(velocityX) < Math.abs(velocityY)) {
                return false;
            } else if (allAppsContainer.hideViewActive) {
                // While hidden apps are shown, only a leftward fling (negative velocityX) closes
                // them with animation; a rightward one returns false.
                if (velocityX < 0.0f) {
                    hide(true);
                    shouldShowOrHide = true;
                }
                return shouldShowOrHide;
            } else {
                // A second horizontal fling within 500 ms opens the hidden apps.
                boolean hasMessage = handler.hasMessages(1);
                // Any pending marker is removed first and is re-posted below unless this fling
                // opens the panel, so the first fling only arms the window and returns false.
                if (hasMessage) {
                    handler.removeMessages(1);
                }
                // Opening needs both a pending marker and a rightward fling; a leftward second
                // fling re-arms the 500 ms window instead and still returns true because a marker
                // was found.
                if (hasMessage && velocityX > 0.0f) {
                    show(true);
                } else {
                    handler.sendEmptyMessageDelayed(1, 500);
                }
                return hasMessage;
            }
        }
    }

    /**
     * Both animators are built once here with their listeners; every later show or hide reuses
     * them after setting new float values.
     */
    public HideAppsSwipeController(Context context) {
        pointerId = -1;
        showAnimator = new ValueAnimator();
        hideAnimator = new ValueAnimator();
        pagingTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        gestureDetector = new GestureDetector(context, new FlingListener());
        showAnimator.setDuration(1000);
        hideAnimator.setDuration(1000);
        Interpolators.EaseOutQuint interpolator = new Interpolators.EaseOutQuint();
        showAnimator.setInterpolator(interpolator);
        hideAnimator.setInterpolator(interpolator);
        showAnimator.addUpdateListener((valueAnimator) -> {
            onHideAnimationUpdate(valueAnimator);
        });
        // When the show animation starts, the container is made visible and setHideView(true) is
        // called. When it ends, the container is pinned at translation 0 and its onHide is called.
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animatorObj) {
                hideAppsContainer.setVisibility(View.VISIBLE);
                allAppsContainer.setHideView(true);
            }

            @Override
            public final void onAnimationEnd(Animator animatorObj) {
                hideAppsContainer.setTranslationX(0.0f);
                hideAppsContainer.onHide();
            }
        });
        hideAnimator.addUpdateListener((valueAnimator) -> {
            onShowAnimationUpdate(valueAnimator);
        });
        // Hide calls setHideView(false) at the start of the slide but clears the container's state
        // and makes it GONE only at the end, so the container stays visible while it slides out.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animatorObj) {
                super.onAnimationStart(animatorObj);
                allAppsContainer.setHideView(false);
            }

            @Override
            public final void onAnimationEnd(Animator animatorObj) {
                hideAppsContainer.clearState();
                hideAppsContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Must run before the first touch, show or hide; view and view2 become leftView and rightView,
     * the views shifted right alongside the container.
     */
    public final void bindViews(AllAppsContainerView allAppsContainerView, HideAppsContainerView hideAppsContainerView, View view, View view2) {
        allAppsContainer = allAppsContainerView;
        hideAppsContainer = hideAppsContainerView;
        leftView = view;
        rightView = view2;
    }

    /**
     * Passes every event to the gesture detector; with only onFling overridden, the return value
     * reflects the fling decisions above.
     */
    @Override
    public final boolean onTouch(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Places the container value pixels to the right of its off-screen start and shifts both side
     * views by value; with a width of 1080 and a value of 540, the container sits at -540 and the
     * side views at 540.
     */
    private void onShowAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        hideAppsContainer.setTranslationX(-hideAppsContainer.getWidth() + value);
        leftView.setTranslationX(value);
        rightView.setTranslationX(value);
    }

    /**
     * Same placement as onShowAnimationUpdate; at value 0 the container sits fully off-screen at
     * minus its width and the side views are back at 0.
     */
    private void onHideAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        hideAppsContainer.setTranslationX(-hideAppsContainer.getWidth() + value);
        leftView.setTranslationX(value);
        rightView.setTranslationX(value);
    }

    public final void show(boolean animated) {
        // Ignored when hidden apps are already shown or a show or hide is running.
        if (allAppsContainer.hideViewActive || showAnimator.isRunning() || hideAnimator.isRunning()) {
            return;
        }
        HideAppsUtils.disableGuide();
        // The animated path starts the container one full width to the left and animates from 0 to
        // that width, so it ends at translation 0 with the side views moved right by the width.
        if (animated) {
            hideAppsContainer.setTranslationX(-hideAppsContainer.getWidth());
            hideAppsContainer.setVisibility(View.VISIBLE);
            showAnimator.setFloatValues(0.0f, hideAppsContainer.getWidth());
            showAnimator.start();
        } else {
            hideAppsContainer.setTranslationX(0.0f);
            leftView.setTranslationX(hideAppsContainer.getWidth());
            rightView.setTranslationX(hideAppsContainer.getWidth());
            hideAppsContainer.setVisibility(View.VISIBLE);
            hideAppsContainer.onHide();
            allAppsContainer.setHideView(true);
        }
        // With a transparent drawer background, the color_drawer_bg color is set while hidden apps
        // are shown; hide puts the background back through updateBackgroundColor.
        if (DrawerBackgroundUtils.hasTransparency()) {
            allAppsContainer.setAllAppsBackgroundColor(ContextCompat.getColor(allAppsContainer.getContext(), R.color.color_drawer_bg));
        }
        // Status bar icons follow the launcher's light or dark mode.
        if (SystemUtil.isLauncherInLightMode()) {
            StatusBarHelper.setLightMode(true);
        } else {
            StatusBarHelper.setLightMode(false);
        }
    }

    public final void hide(boolean animated) {
        if (!allAppsContainer.hideViewActive || hideAnimator.isRunning()) {
            return;
        }

        // Animated hide runs from the container's width back to 0, reversing show's slide; the
        // background and status bar below are updated at once rather than when the slide ends.
        if (animated) {
            hideAnimator.setFloatValues(hideAppsContainer.getWidth(), 0.0f);
            hideAnimator.start();
        } else {
            hideAppsContainer.setVisibility(View.GONE);
            leftView.setTranslationX(0.0f);
            rightView.setTranslationX(0.0f);
            allAppsContainer.setHideView(false);
        }
        if (DrawerBackgroundUtils.hasTransparency()) {
            allAppsContainer.updateBackgroundColor();
        }
        AllAppsContainerView.updateStatusBarStyle();
    }
}
