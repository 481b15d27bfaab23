/*
 * Pages through screens like its base class, but can run on past its first or last screen into
 * linked neighbor views. All scrolling it starts goes through one linear ValueAnimator that moves
 * scrollX from startScrollX by scrollDistance as the fraction runs from 0 to 1. When snapToScreen
 * picks a page outside the range and a linked view exists on that side, it animates to the scroll
 * bound instead. scrollTo slides the neighbor in by translation as the bound nears. On reaching
 * the bound, it hides this view and has the neighbor snap to its first or last screen. Links exist
 * only after setNextView or setPreView is called.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.util.LauncherUtils2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class LinkedScreenView extends DragableScreenView {
    protected ScreenView nextView;
    protected ScreenView prevView;
    protected ValueAnimator scrollAnimator;
    protected int scrollDistance;
    protected int startScrollX;

    public LinkedScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkedScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scrollAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.scrollAnimator.setInterpolator(new LinearInterpolator());
        this.scrollAnimator.setDuration(500);
        this.scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                // With startScrollX 100, scrollDistance 600 and fraction 0.5 the view scrolls to
                // 400.
                LinkedScreenView.this.scrollTo((int) (((float) LinkedScreenView.this.startScrollX) + (((float) LinkedScreenView.this.scrollDistance) * ((Float) valueAnimator.getAnimatedValue()).floatValue())), 0);
            }
        });
    }

    @Override
    protected final void snapToScreen(int whichScreen, int snapDirection) {
        int targetScreen = this.currentScreen;
        // In right-to-left layouts the page step flips sign, so previous and next swap
        // numerically.
        int pageStep = LauncherUtils2.isRtl() ? -this.pageStep : this.pageStep;
        // Direction 1 goes to the previous page, 2 to the next, 3 keeps the current one, and any
        // other value lets getTargetScreen choose.
        if (snapDirection == 1 && this.currentScreen >= 0) {
            targetScreen = this.currentScreen - pageStep;
        } else if (snapDirection == 2) {
            targetScreen = this.currentScreen + pageStep;
        } else if (snapDirection != 3) {
            targetScreen = getTargetScreen(pageStep);
        }
        // Past either end, scroll over into the linked screen view
        if (targetScreen < 0 && this.hasPrefixLinkedScreen) {
            this.startScrollX = getScrollX();
            this.scrollDistance = getScrollLeftBound() - getScrollX();
            // Distance here is negative, so it is negated; a full screen width takes 500 ms, so
            // 540 px on a 1080 px screen takes 250 ms.
            int duration = (int) (((float) (-this.scrollDistance)) / this.screenWidth * 500.0f);
            this.scrollAnimator.setDuration((long) duration);
            this.scrollAnimator.start();
        } else if (targetScreen < getScreenCount() || !this.hasSuffixLinkedScreen) {
            super.snapToScreen(whichScreen, snapDirection);
        } else {
            this.startScrollX = getScrollX();
            this.scrollDistance = getScrollRightBound() - getScrollX();
            int duration = (int) (((float) this.scrollDistance) / this.screenWidth * 500.0f);
            this.scrollAnimator.setDuration((long) duration);
            this.scrollAnimator.start();
        }
    }

    @Override
    protected final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.startScrollX = startX;
        this.scrollDistance = dx;
        this.scrollAnimator.setDuration((long) duration);
        this.scrollAnimator.start();
    }

    public final boolean scrollToNext() {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        // At the last page with a next view, direction 2 sends the scroll into the linked view;
        // returns false only when this view isn't visible.
        if (this.currentScreen + this.pageStep >= getScreenCount() && this.nextView != null) {
            snapToScreen(getScrollX(), 2);
        } else {
            snapToScreen(this.currentScreen + this.pageStep, 0, true);
        }
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (this.nextView != null) {
            // Distance left to the right bound; once under one screen width, the next view is
            // shown and shifted by it, so bound 3240 and x 2700 place it 540 px to the right.
            int spaceLeft = getScrollRightBound() - x;
            if (spaceLeft < this.screenWidth) {
                this.nextView.setVisibility(View.VISIBLE);
                this.nextView.setTranslationX((float) spaceLeft);
            }
        }
        if (this.prevView != null) {
            int spaceLeft = getScrollLeftBound() - x;
            if (spaceLeft > (-this.screenWidth)) {
                this.prevView.setVisibility(View.VISIBLE);
                this.prevView.setTranslationX((float) spaceLeft);
            }
        }
        super.scrollTo(x, y);
        // At the exact right bound this view hides and shifts one screen left, and the next view
        // takes over at its first screen.
        if (x == getScrollRightBound() && this.hasSuffixLinkedScreen) {
            setVisibility(View.INVISIBLE);
            this.scroller.startScroll(getScrollX(), 0, -this.screenWidth, 0);
            setTranslationX((float) (-this.screenWidth));
            this.nextView.snapToScreen(0);
        }
        // The mirror case: at the left bound the previous view takes over at its last screen.
        if (x == getScrollLeftBound() && this.hasPrefixLinkedScreen) {
            setVisibility(View.INVISIBLE);
            this.scroller.startScroll(getScrollX(), 0, this.screenWidth, 0);
            setTranslationX((float) this.screenWidth);
            this.prevView.snapToScreen(this.prevView.getScreenCount() - 1);
        }
    }

    public void setNextView(ScreenView view) {
        this.nextView = view;
        // Passing null removes the link; whole-screen scrolling is turned on either way.
        setHasSuffixLinkedScreen(this.nextView != null);
        setScrollWholeScreen(true);
    }

    public void setPreView(ScreenView view) {
        this.prevView = view;
        setHasPrefixLinkedScreen(this.prevView != null);
        setScrollWholeScreen(true);
    }
}
