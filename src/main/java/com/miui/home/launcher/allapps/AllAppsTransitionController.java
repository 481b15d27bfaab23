package com.miui.home.launcher.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.launcher.HotSeats;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.Workspace;

/**
 * Moves the app drawer between hidden (below the screen) and shown: the drawer slides up over the
 * workspace. transitionAnimation is the slide; stateAnimation the slide of the last state change,
 * while which the launcher takes no other state change.
 */
public final class AllAppsTransitionController implements View.OnLayoutChangeListener {
    /** Ready for a new state change: no slide is running. */
    public final class StateController {
        public boolean isReady() {
            return !transitionAnimation.isRunning();
        }
    }

    /** A vertical swipe the drawer has taken (from the drag layer), from its first point. */
    public static final class GestureTracker {
        boolean tracking;
        float downX;
        float downY;

        public boolean isTracking() {
            return tracking;
        }
    }

    private static final long DURATION = 300;
    private final Launcher launcher;
    public final StateController stateController = new StateController();
    public final GestureTracker gestureTracker = new GestureTracker();
    public ValueAnimator stateAnimation = ValueAnimator.ofFloat(0f, 1f);
    public ValueAnimator transitionAnimation = ValueAnimator.ofFloat(0f, 1f);
    public AllAppsContainerView appsView;
    public HotSeats hotseat;
    public Workspace workspace;
    public CaretProgressAnimator caretAnimator;
    public int backgroundColor;

    public AllAppsTransitionController(Launcher launcher) {
        this.launcher = launcher;
    }

    public boolean isRunning() {
        return transitionAnimation.isRunning();
    }

    public boolean isAnimationRunning() {
        return transitionAnimation.isRunning() || stateAnimation.isRunning();
    }

    /**
     * Slides the drawer in (show) or out; without animation the end state is applied at once.
     */
    public void animateToAllApps(boolean show, boolean animated) {
        final AllAppsContainerView view = appsView != null ? appsView : launcher.allAppsContainer;
        if (view == null) {
            return;
        }
        transitionAnimation.cancel();
        float from = view.getVisibility() == View.VISIBLE ? view.getTranslationY() : view.getHeight();
        float to = show ? 0f : view.getHeight();
        view.setVisibility(View.VISIBLE);
        if (show) {
            view.isHidden = false;
            view.updateBackgroundColor();
        }
        transitionAnimation = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to);
        transitionAnimation.setDuration(animated ? DURATION : 0);
        transitionAnimation.setInterpolator(new DecelerateInterpolator());
        transitionAnimation.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (show) {
                    view.onDrawerShown();
                    AllAppsContainerView.updateStatusBarStyle();
                } else {
                    view.isHidden = true;
                    view.setVisibility(View.INVISIBLE);
                    view.onDrawerHidden();
                    view.resetAllAppsState();
                }
                if (caretAnimator != null) {
                    caretAnimator.setProgress(caretAnimator.getTargetProgress());
                }
            }
        });
        stateAnimation = transitionAnimation;
        transitionAnimation.start();
        if (!animated) {
            transitionAnimation.end();
        }
    }

    /**
     * Takes a vertical swipe past the touch slop: up on the home screen, or down while the
     * drawer's page is at its top; none over a hidden apps' pattern. True once it has taken one.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        GestureTracker tracker = gestureTracker;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracker.downX = ev.getX();
            tracker.downY = ev.getY();
            tracker.tracking = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !tracker.tracking && !isAnimationRunning()) {
            float dy = ev.getY() - tracker.downY;
            boolean vertical = Math.abs(dy) > ViewConfiguration.get(launcher).getScaledTouchSlop()
                    && Math.abs(dy) > Math.abs(ev.getX() - tracker.downX);
            tracker.tracking = vertical && !launcher.isHideAppsPlaceHolderShowing()
                    && (launcher.isAppsStateVisible() ? dy > 0 && isAtDrawerTop()
                    : dy < 0 && !launcher.isAnyOverlayActive() && !launcher.workspace.isInEditMode());
        }
        return tracker.tracking;
    }

    /**
     * The swipe's touches: at its end the drawer slides in (swipe up) or back home (down).
     */
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (onInterceptTouchEvent(ev) && action == MotionEvent.ACTION_UP) {
            if (launcher.isAppsStateVisible()) {
                launcher.exitToWorkspace(true);
            } else {
                launcher.showAppsView(true, false);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            gestureTracker.tracking = false;
        }
        return true;
    }

    /** The drawer's page at its top, the hidden apps' page not over it. */
    private boolean isAtDrawerTop() {
        AllAppsContainerView view = appsView != null ? appsView : launcher.allAppsContainer;
        ScrollableView page = view.allAppsContentView.getCurrentScrollableView();
        return !view.hideViewActive && (page == null || page.computeVerticalScrollOffset() == 0);
    }

    /**
     * A short hop of the hotseat that hints the drawer lies below it.
     */
    public void showDiscoveryBounce() {
        if (hotseat == null || isAnimationRunning()) {
            return;
        }
        float hop = -hotseat.getHeight() / 4f;
        ObjectAnimator bounce = ObjectAnimator.ofFloat(hotseat, View.TRANSLATION_Y, 0f, hop, 0f);
        bounce.setDuration(DURATION * 2);
        bounce.start();
    }

    /**
     * The drawer stays just below the screen while hidden, whatever the hotseat's new size.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (appsView != null && appsView.isHidden && !isRunning()) {
            appsView.setTranslationY(appsView.getHeight());
        }
    }
}
