/*
 * Pages horizontally between its child views, the screens, and keeps the index of the screen at
 * rest. onMeasure sets the inner width, how many screens fit side by side and the page step;
 * onLayout places the screens left to right one slot apart; every scroll position comes from the
 * screen index times the slot width, clamped to the scroll bounds. snapToScreen records nextScreen
 * and starts the Scroller; computeScroll moves the scroll, and finishSnap makes nextScreen current
 * once the scroll lands on it. Touch drags the scroll directly, and on release the fling speed or
 * the nearest screen picks where to snap, while the indicator shows during scrolling and fades
 * after settling.
 */
package com.miui.home.launcher;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.miui.home.launcher.transition.TransitionManager;

import java.util.ArrayList;

/**
 * Horizontal pager whose children are its screens. Layout mode 0 gives each screen the full width;
 * the other modes keep each screen's own width, spaced by the fixed gap (modes 2 and 3 centre a row
 * that does not fill the width). A swipe or snapToScreen moves between screens; while scrolling in
 * mode 0 each screen is transformed by the chosen transition effect.
 */
public class ScreenView extends ViewGroup {
    /**
     * Direction codes for snapToScreen(int, int). Direction 0 means no fling, and the target comes
     * from the scroll position alone.
     */
    public static final int SNAP_BACK = 1;
    public static final int SNAP_FORWARD = 2;
    public static final int SNAP_STAY = 3;

    /**
     * Index of the screen at rest. nextScreen is -1 when no snap is pending; snapToScreen sets it,
     * and finishSnap, setCurrentScreen and removeAllScreens clear it.
     */
    protected int currentScreen;
    protected int nextScreen = -1;
    /**
     * Recomputed by onMeasure: visibleRange is the number of screens that fit across, and pageStep
     * is 1 or visibleRange, depending on scrollWholeScreen.
     */
    protected int pageStep = 1;
    /**
     * Width inside the horizontal padding, set in onMeasure. It is 0 before the first measure,
     * which the snap duration and transition code check for.
     */
    protected int screenWidth;
    protected int visibleRange = 1;
    protected final Scroller scroller;
    /**
     * A linked screen extends the scroll bound by one screenWidth on its side.
     */
    protected boolean hasPrefixLinkedScreen;
    protected boolean hasSuffixLinkedScreen;
    /** Loops from the last screen back to the first (and the other way) instead of stopping. */
    public boolean loopScroll;
    /** The slide bar shown while scrolling, hidden again by ScreenViewAnimatorListener. */
    public View indicatorView;
    /** The group whose children are the clickable items: the screens themselves. */
    public ViewGroup itemContainer = this;

    private int screenLayoutMode;
    private int fixedGap;
    /**
     * addView ignores children beyond this count.
     */
    private int maxScreenCount = Integer.MAX_VALUE;
    /**
     * Snap duration in milliseconds, replaced in mode 0 by the transition's duration when that is
     * positive.
     */
    private int screenSnapDuration = 300;
    private int screenTransitionType;
    private boolean scrollWholeScreen;
    private boolean pushGestureEnabled = true;
    private boolean reverseDrawing;
    private OnClickListener itemClickListener;
    protected final TransitionManager transitionManager = new TransitionManager();

    private VelocityTracker velocityTracker;
    private final int touchSlop;
    /**
     * Four times the platform minimum, compared against velocities in pixels per second.
     */
    private final int minFlingVelocity;
    /**
     * lastMotionX is the previous x used for the drag delta; downMotionX is the press point, used
     * for the slop test.
     */
    private float lastMotionX;
    private float downMotionX;
    /**
     * True while a finger drags the pager, which also makes isScrolling report true.
     */
    protected boolean touchScrolling;
    private ObjectAnimator indicatorAnimator;

    public ScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
        setHapticFeedbackEnabled(false);
        // Sets up the transition manager with effect 0 before any screen exists.
        setScreenTransitionType(0);
    }

    // --- screens ---

    public int getScreenCount() {
        return getChildCount();
    }

    public View getScreen(int index) {
        // Returns null for an out-of-range index, so getCurrentScreen is null on an empty pager.
        return index < 0 || index >= getChildCount() ? null : getChildAt(index);
    }

    public int indexOfScreen(View screen) {
        return indexOfChild(screen);
    }

    public int getCurrentScreenIndex() {
        return currentScreen;
    }

    public View getCurrentScreen() {
        return getScreen(currentScreen);
    }

    public void addScreens(ArrayList<View> screens) {
        for (View screen : screens) {
            addView(screen);
        }
    }

    public void removeAllScreens() {
        removeAllViews();
        // Resets the index and scroll together, so the next layout does not anchor to a screen
        // that no longer exists.
        currentScreen = 0;
        nextScreen = -1;
        scrollTo(0, 0);
    }

    /** Lays the screens out again after some were added or removed directly. */
    public void refreshScreens() {
        // Clamps the index to the new count; for example, current 4 with three screens left
        // becomes 2, and an empty pager gives 0.
        if (currentScreen >= getScreenCount()) {
            currentScreen = Math.max(getScreenCount() - 1, 0);
        }
        requestLayout();
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Past maxScreenCount the view is dropped without an error, and onScreenAdded is not
        // called.
        if (getChildCount() >= maxScreenCount) {
            return;
        }
        super.addView(child, index, params);
        // Screens get a forwarding listener only if a listener is already set; setOnClickListener
        // covers screens added before it.
        if (itemClickListener != null) {
            child.setOnClickListener(new ScreenViewItemClickListener(this));
        }
        onScreenAdded(child);
    }

    protected void onScreenAdded(View screen) {
    }

    /** Screens pass their clicks here with their index. */
    final void handleItemClick(int index) {
        View screen = getScreen(index);
        if (screen != null && itemClickListener != null) {
            itemClickListener.onClick(screen);
        }
    }

    /** The listener is told of clicks on the screens, not on the pager. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        itemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            // Each screen forwards its clicks to handleItemClick; a null listener clears the
            // screens' listeners as well.
            getChildAt(i).setOnClickListener(listener == null ? null : new ScreenViewItemClickListener(this));
        }
    }

    // --- settings ---

    public void setScreenLayoutMode(int mode) {
        if (screenLayoutMode != mode) {
            screenLayoutMode = mode;
            requestLayout();
        }
    }

    public int getScreenLayoutMode() {
        return screenLayoutMode;
    }

    public void resetLayoutMode() {
        setScreenLayoutMode(0);
    }

    /** Ends an edit of the screens: they go back to rest on the current one. */
    public void finishEditing() {
        // setCurrentScreen aborts any running snap and jumps exactly onto the current screen.
        setCurrentScreen(currentScreen);
    }

    public void setFixedGap(int gap) {
        fixedGap = gap;
        requestLayout();
    }

    public void setMaxScreenCount(int count) {
        maxScreenCount = count;
    }

    public void setScrollWholeScreen(boolean wholeScreen) {
        scrollWholeScreen = wholeScreen;
        requestLayout();
    }

    public void setPushGestureEnabled(boolean enabled) {
        pushGestureEnabled = enabled;
    }

    public void setScreenSnapDuration(int duration) {
        screenSnapDuration = duration;
    }

    public int getScreenSnapMaxDuration() {
        // The longer of the two, because a snap in mode 0 can run for the transition's duration.
        return Math.max(screenSnapDuration, transitionManager.getDuration());
    }

    public void setEnableReverseDrawingMode(boolean reverse) {
        reverseDrawing = reverse;
        // Needed so the framework asks getChildDrawingOrder at all.
        setChildrenDrawingOrderEnabled(reverse);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // With three children, drawing position 0 draws child 2, so the first screen is drawn
        // last, on top.
        return reverseDrawing ? childCount - 1 - drawingPosition : drawingPosition;
    }

    /** A transition type code of TransitionManager (0..10). */
    public void setScreenTransitionType(int type) {
        // Codes outside 0..10 fall back to 0.
        if (type < 0 || type > 10) {
            type = 0;
        }
        // Clears the old effect's transforms from every screen before switching, so no screen
        // keeps the old effect's rotation or offset.
        for (int i = 0; i < getChildCount(); i++) {
            transitionManager.resetTransformation(getChildAt(i), this);
        }
        screenTransitionType = type;
        transitionManager.currentIndex = type;
        transitionManager.setTransition(type, null);
        transitionManager.activeIndexes.clear();
        transitionManager.activeIndexes.add(type);
        invalidate();
    }

    protected int getTransitionTypeCode() {
        return screenTransitionType;
    }

    protected void setHasPrefixLinkedScreen(boolean has) {
        hasPrefixLinkedScreen = has;
    }

    protected void setHasSuffixLinkedScreen(boolean has) {
        hasSuffixLinkedScreen = has;
    }

    // --- measuring ---

    private int slotWidth() {
        // Outside mode 0 the first screen's measured width sets the slot for every screen.
        if (screenLayoutMode == 0 || getChildCount() == 0) {
            return screenWidth;
        }
        return getChildAt(0).getMeasuredWidth() + fixedGap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(width - getPaddingLeft() - getPaddingRight(), 0);
        int innerHeight = Math.max(height - getPaddingTop() - getPaddingBottom(), 0);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Mode 0 forces each screen to the exact inner size; the other modes let the layout
            // params size it.
            if (screenLayoutMode == 0) {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            } else {
                LayoutParams lp = child.getLayoutParams();
                child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            }
        }
        screenWidth = innerWidth;
        int slot = slotWidth();
        // For example, inner width 1000, screen 300 and gap 20 give slot 320 and (1000+20)/320 = 3
        // visible screens. The gap is added once because the last screen needs none after it.
        visibleRange = slot > 0 && screenLayoutMode != 0 ? Math.max((innerWidth + fixedGap) / slot, 1) : 1;
        pageStep = scrollWholeScreen ? visibleRange : 1;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int slot = slotWidth();
        int left = getPaddingLeft();
        int count = getChildCount();
        // Centres a short row; for example, three slots of 320 with gap 20 span 940, so on width
        // 1000 the row starts 30 further right.
        if ((screenLayoutMode == 2 || screenLayoutMode == 3) && count * slot - fixedGap < screenWidth) {
            left += (screenWidth - (count * slot - fixedGap)) / 2;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int top = getPaddingTop();
            if (screenLayoutMode != 0) {
                // Centres each screen vertically outside mode 0, with no negative offset when a
                // screen is taller than the space.
                top += Math.max((b - t - getPaddingTop() - getPaddingBottom() - child.getMeasuredHeight()) / 2, 0);
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += slot;
        }
        // Re-anchors the scroll only when no snap is animating, so a layout does not cut a running
        // scroll short.
        if (scroller.isFinished()) {
            scrollTo(screenScrollX(currentScreen), 0);
        }
    }

    private int screenScrollX(int index) {
        // For example, five screens, three visible and slot 320 give a right bound of 640, so
        // index 4 (1280) scrolls to 640. The left edge here is 0 even with a prefix linked screen.
        return Math.max(Math.min(index * slotWidth(), getScrollRightBound()), 0);
    }

    protected int getScrollLeftBound() {
        // With a prefix linked screen, dragging may reach one width left of the first screen.
        return hasPrefixLinkedScreen ? -screenWidth : 0;
    }

    protected int getScrollRightBound() {
        // The last scroll position that still fills the view with screens, plus one width for a
        // suffix linked screen.
        int max = Math.max((getChildCount() - visibleRange) * slotWidth(), 0);
        return hasSuffixLinkedScreen ? max + screenWidth : max;
    }

    // --- scrolling ---

    public void setCurrentScreen(int index) {
        // An empty pager only resets the index and does not scroll.
        if (getChildCount() == 0) {
            currentScreen = 0;
            return;
        }
        index = Math.max(0, Math.min(index, getChildCount() - 1));
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        nextScreen = -1;
        int oldScrollX = getScrollX();
        scrollTo(screenScrollX(index), 0);
        updateCurrentScreen(index);
        // The indicator is faded only if the jump actually moved the scroll.
        if (getScrollX() != oldScrollX) {
            hideIndicator();
        }
    }

    private void updateCurrentScreen(int index) {
        // Transforms are reset on every call, but the callback fires only on a real change.
        boolean changed = currentScreen != index;
        currentScreen = index;
        resetTransformations();
        if (changed) {
            onCurrentScreenChanged(index);
        }
    }

    /** Told each time a different screen comes to rest. */
    protected void onCurrentScreenChanged(int index) {
    }

    public void snapToScreen(int index) {
        snapToScreen(index, 0, false);
    }

    public void snapToNextScreen() {
        snapToScreen(currentScreen + pageStep);
    }

    /**
     * Scrolls to the screen and returns the scroll's duration. With loopScroll an index past
     * either end wraps around.
     */
    public int snapToScreen(int index, int velocity, boolean settle) {
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        if (loopScroll) {
            // Wraps both ways: with 5 screens, -1 becomes 4 and 6 becomes 1.
            index = (index % count + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        nextScreen = index;
        int target = screenScrollX(index);
        int delta = target - getScrollX();
        int duration = screenSnapDuration;
        if (screenLayoutMode == 0 && transitionManager.getDuration() > 0) {
            duration = transitionManager.getDuration();
        }
        if (velocity != 0 && screenWidth > 0) {
            // A fling scales the duration by the distance, with a 120 ms floor; for example, 300
            // ms over 540 of 1080 pixels gives 300*540/1080/2 = 75, so 120 is used.
            duration = Math.max(duration * Math.abs(delta) / screenWidth / 2, 120);
        }
        startScroll(getScrollX(), 0, delta, 0, delta == 0 ? 0 : duration);
        // Already in place: nothing animates, so the screen is made current at once instead of
        // waiting for computeScroll.
        if (delta == 0) {
            scroller.abortAnimation();
            nextScreen = -1;
            updateCurrentScreen(index);
        }
        invalidate();
        return duration;
    }

    /**
     * Settles after a swipe: SNAP_BACK steps back a page, SNAP_FORWARD on, SNAP_STAY keeps the
     * current screen and anything else goes to whichScreen.
     */
    protected void snapToScreen(int whichScreen, int direction) {
        int target;
        if (direction == SNAP_BACK) {
            target = currentScreen - pageStep;
        } else if (direction == SNAP_FORWARD) {
            target = currentScreen + pageStep;
        } else if (direction == SNAP_STAY) {
            target = currentScreen;
        } else {
            target = whichScreen;
        }
        // Only direction 0 keeps the full duration; any other direction passes minFlingVelocity,
        // which shortens the snap in proportion to the distance.
        snapToScreen(target, direction == 0 ? 0 : minFlingVelocity, true);
    }

    /** The screen nearest to the scroll position, rounded to a multiple of the step. */
    protected int getTargetScreen(int step) {
        int slot = slotWidth();
        if (slot <= 0) {
            return currentScreen;
        }
        // For example, scrollX 500 and slot 320 give round(1.56) = 2; with step 3, round(2/3) * 3
        // = 3.
        int index = Math.round(getScrollX() / (float) slot);
        if (step > 1) {
            index = Math.round(index / (float) step) * step;
        }
        return index;
    }

    protected void startScroll(int startX, int startY, int dx, int dy, int duration) {
        scroller.startScroll(startX, startY, dx, dy, duration);
    }

    public boolean isScrolling() {
        return !scroller.isFinished() || touchScrolling;
    }

    @Override
    public void computeScroll() {
        // Runs on each frame the invalidate calls trigger; when the Scroller is done, finishSnap
        // settles the snap.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            finishSnap();
        }
    }

    /** A snap whose scroll has reached its screen makes that screen the current one. */
    private void finishSnap() {
        // Settles only once the Scroller has finished and the scroll sits exactly on the target;
        // with loopScroll the position is not compared.
        if (nextScreen != -1 && scroller.isFinished() && (getScrollX() == screenScrollX(nextScreen) || loopScroll)) {
            int index = nextScreen;
            nextScreen = -1;
            updateCurrentScreen(index);
            hideIndicator();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        finishSnap();
        // Progress is the screen's offset in widths; for example, a screen at left 1080 with
        // scroll 540 and no padding gets -0.5.
        if (screenLayoutMode == 0 && screenWidth > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View screen = getChildAt(i);
                float progress = (l - screen.getLeft() + getPaddingLeft()) / (float) screenWidth;
                transitionManager.updateTransformation(progress, l - oldl, lastMotionX, 0f, screen, this);
            }
        }
        // Any horizontal move shows the indicator at full alpha and cancels a running fade-out.
        if (indicatorView != null && l != oldl) {
            if (indicatorAnimator != null) {
                indicatorAnimator.cancel();
            }
            indicatorView.setAlpha(1f);
            indicatorView.setVisibility(VISIBLE);
        }
    }

    private void resetTransformations() {
        if (screenLayoutMode == 0) {
            for (int i = 0; i < getChildCount(); i++) {
                transitionManager.resetTransformation(getChildAt(i), this);
            }
        }
    }

    private void hideIndicator() {
        // Fades over 300 ms; ScreenViewAnimatorListener handles the end of the fade.
        if (indicatorView != null && indicatorView.getVisibility() == VISIBLE) {
            indicatorAnimator = ObjectAnimator.ofFloat(indicatorView, View.ALPHA, 1f, 0f).setDuration(300);
            indicatorAnimator.addListener(new ScreenViewAnimatorListener(this));
            indicatorAnimator.start();
        }
    }

    // --- touch ---

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled gesture or an empty pager leaves every touch to the children.
        if (!pushGestureEnabled || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = downMotionX = ev.getX();
                // A press during a running snap is intercepted at once, so the finger catches the
                // moving pager.
                touchScrolling = !scroller.isFinished();
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touchScrolling && Math.abs(ev.getX() - downMotionX) > touchSlop) {
                    touchScrolling = true;
                    lastMotionX = ev.getX();
                    // Keeps the parent from taking the gesture, and cancels the child's pending
                    // long press now that this is a drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    cancelLongPress();
                }
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchScrolling) {
                    finishTouchScroll(ev);
                }
                break;
            default:
                break;
        }
        // Returning true moves the rest of the gesture to onTouchEvent.
        return touchScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pushGestureEnabled) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = downMotionX = ev.getX();
                // Stops a running snap where it is, and treats the press as the start of a drag.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    touchScrolling = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touchScrolling && Math.abs(ev.getX() - downMotionX) > touchSlop) {
                    touchScrolling = true;
                    lastMotionX = ev.getX();
                }
                if (touchScrolling) {
                    // Moving the finger left gives a positive dx, which scrolls toward later
                    // screens.
                    int dx = (int) (lastMotionX - ev.getX());
                    lastMotionX = ev.getX();
                    // Lets the drag overshoot each bound by a third of the width, for example 360
                    // pixels on width 1080.
                    int x = Math.max(getScrollLeftBound() - screenWidth / 3,
                            Math.min(getScrollX() + dx, getScrollRightBound() + screenWidth / 3));
                    scrollTo(x, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchScrolling) {
                    finishTouchScroll(ev);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Obtained on first use and recycled in finishTouchScroll, so each gesture starts with a fresh
     * tracker.
     */
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void finishTouchScroll(MotionEvent ev) {
        int direction = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            // A fast move to the right steps back a page and a fast move to the left steps
            // forward; anything slower gives direction 0.
            if (velocity > minFlingVelocity) {
                direction = SNAP_BACK;
            } else if (velocity < -minFlingVelocity) {
                direction = SNAP_FORWARD;
            }
            velocityTracker.recycle();
            velocityTracker = null;
        }
        touchScrolling = false;
        // The nearest screen, rounded to pageStep, is used only for direction 0; a fling steps
        // from currentScreen instead.
        snapToScreen(getTargetScreen(pageStep), direction);
    }
}
