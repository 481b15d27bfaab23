/*
 * Runs drag-and-drop on the launcher's drag layer. startDrag turns one or more views into DragView
 * images held in one DragGroup. onTouch sends each move to onDragMove, which hit-tests the
 * registered drop targets, tells them about entry and exit, and arms timed edge scrolling. An up
 * or cancel event then drops on a target or cancels the drag, and finishDrag clears the per-drag
 * state. dragStarted, dragObject, currentTarget and scrollTarget are shared across these calls, so
 * a drag must be started before touches do anything. startAutoDrag followed by drop gives the same
 * flow without touch input.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.util.LauncherUtils2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.drag.TouchState;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.TouchFilter;
import com.miui.home.launcher.util.Utilities;

import java.util.ArrayList;

/**
 * Class for initiating a drag within a view or across multiple Views.
 */
public final class DragController implements TouchFilter {
    /**
     * Directions stored in AutoScrollRunnable.scrollDirection and passed to
     * ScrollController.canScroll.
     */
    private static final int SCROLL_LEFT = 0;
    private static final int SCROLL_RIGHT = 1;
    /**
     * Edge-scroll states: ON_DRAG_START means no scroll is armed, and ON_EXIT_SCROLL_ZONE means
     * one was armed after the pointer entered an edge zone.
     */
    private static final int ON_DRAG_START = 0;
    private static final int ON_EXIT_SCROLL_ZONE = 1;
    /**
     * Delays in milliseconds for Handler.postDelayed: the first auto-scroll step waits 1000 ms and
     * each repeat waits 800 ms.
     */
    private static final long SCROLL_DELAY = 1000L;
    private static final long SCROLL_DELAY_REPEAT = 800L;

    /**
     * One canvas shared by every createViewBitmap call; each call points it at a new bitmap and
     * then detaches it.
     */
    private static Canvas scratchCanvas = new Canvas();
    /**
     * Used only for its width, which defines the right-hand scroll zone; it is assigned from
     * outside this class.
     */
    View dragLayer;
    boolean dragStarted;
    int downX;
    int downY;
    /**
     * When the finger first went down, or the view location when startDrag gets initialDown;
     * DragView registration offsets are measured from this point.
     */
    View anchorView;
    /**
     * Options of the current drag; startDrag sets it and notifyDragEnd sets it back to null, so a
     * null value means no drag is in progress.
     */
    TouchState dragOptions;
    /**
     * Searched from the end, so targets added or inserted later win hit tests over earlier ones.
     */
    ArrayList<DropTarget> dropTargets = new ArrayList<>();
    /**
     * Window token passed to hideSoftInputFromWindow when a drag starts.
     */
    IBinder windowToken;
    /**
     * Target that last accepted the drag during onDragMove; it is the one told onDragEnter when
     * the drag moves away, is cancelled or is removed.
     */
    DropTarget currentTarget;
    /**
     * True while a drag waits for dragOptions.callback.onSlide to report enough movement; until
     * then beginDrag has not run, and an up event cancels instead of dropping.
     */
    private boolean scrollPending;
    private DragGroup dragObject;
    private ScrollController scrollTarget;
    private ScrollController secondaryScrollTarget;
    /**
     * Target found under the down point at drag start; the first onDragMove sends it onDragStart
     * and onDragEnter if the pointer has moved elsewhere and it accepts, then clears it.
     */
    private DropTarget hoverTarget;
    private Rect hitRect = new Rect();
    private final int[] tempLocation = new int[2];
    private ArrayList<DragListener> dragListeners = new ArrayList<>();
    ArrayList<Callback> callbacks = new ArrayList<>();
    private int scrollState = ON_DRAG_START;
    private AutoScrollRunnable scrollRunnable = new AutoScrollRunnable();
    private Handler handler;
    /**
     * Running path length in pixels since the drag started or the last auto-scroll step; each
     * compound add truncates to int, so a step from (0,0) to (3,4) adds 5.
     */
    private int totalMoveDistance = 0;
    private Launcher launcher;
    private int[] lastTouchPosition = new int[2];
    /**
     * The pointer being used for secondary scrolling during a drag.
     */
    private int activePointerId = -1;
    private RectF touchArea;
    private InputMethodManager inputMethodManager;
    private boolean dragStartedFlagUnused = false;
    /**
     * Set by startAutoDrag and cleared by drop, so each programmatic drag is dropped exactly once.
     */
    boolean awaitingDrop = false;

    /**
     * @param launcher The Activity launching a drag
     */
    public DragController(Context launcher) {
        // The context must be a Launcher, or this cast throws ClassCastException.
        this.launcher = (Launcher) launcher;
        handler = new Handler();
    }

    /**
     * Keeps a coordinate in [0, bound - 1]: clamp(-5, 1080) gives 0 and clamp(1080, 1080) gives
     * 1079.
     */
    static int clamp(int x, int bound) {
        return x < 0 ? 0 : (x >= bound ? (bound - 1) : x);
    }

    /**
     * Creates a new {@link Bitmap} generated from a {@link View}.
     *
     * @param v the {@link View} to generate a bitmap from
     * @return a Bitmap generated from the {@link View}
     */
    public static Bitmap createViewBitmap(View v) {
        // Focus is cleared first so that no focus highlight is drawn into the bitmap.
        v.clearFocus();
        Bitmap bitmap = Utilities.createBitmapSafely(Math.round(v.getWidth() * 1.0f), Math.round(v.getHeight() * 1.0f), Bitmap.Config.ARGB_8888);

        // A null bitmap, when allocation fails, is returned unchanged; startDragFromDrawable
        // treats that as a failed drag.
        if (bitmap != null) {
            Canvas canvas = scratchCanvas;
            // Save and restore leave the shared scratch canvas clean, and detaching the bitmap
            // keeps it from holding this one.
            int restoreCount = canvas.save();

            canvas.setBitmap(bitmap);
            canvas.scale(1.0f, 1.0f);
            v.draw(canvas);
            canvas.setBitmap(null);
            canvas.restoreToCount(restoreCount);
        }

        return bitmap;
    }

    private DragView createDragView(View child, int[] loc, boolean lastTime, float initialScale, float finalScale, int dropIndex, int index, boolean initialDown, boolean multiple, DragSource dragSource) {
        child.setPressed(false);
        ItemInfo dragInfo = null;
        if (child.getTag() instanceof ItemInfo) {
            dragInfo = (ItemInfo) child.getTag();
        }
        if (dragInfo != null) {
            // An app entry with id -1 is not yet an item on the workspace, so a shortcut is made
            // from it and the drag carries that shortcut.
            if (dragInfo.id == -1L && dragInfo instanceof AppInfo) {
                ShortcutInfo2 shortcutInfo = ((AppInfo) dragInfo).makeShortcut();
                dragInfo = shortcutInfo;
                shortcutInfo.createdFromAppInfo = true;
            }
            dragInfo.applyDragData(dragInfo.getDragData());
        }
        // dropIndex picks what happens to the source view: 0 removes it from its parent, 1 hides
        // it, 3 dims it to 20% and hides it from accessibility, and any other value, such as the 2
        // used by startDragFromDrawable, leaves it alone.
        switch (dropIndex) {
            case 0: {
                if (child.getParent() != null) {
                    child.clearAnimation();
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                break;
            }
            case 1: {
                child.setVisibility(View.INVISIBLE);
                break;
            }
            case 3: {
                child.setAlpha(0.2f);
                child.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                break;
            }
        }
        // Registration offset is where the finger sits inside the view: down point (300,500) on a
        // view at (260,440) gives (40,60).
        int left = downX - loc[0];
        int top = downY - loc[1];
        // several views are dragged together: register each one at its center
        if (multiple && !initialDown) {
            left = child.getMeasuredWidth() / 2;
            top = child.getMeasuredHeight() / 2;
        }
        return new DragView(launcher.dragLayer, child, lastTime, dragInfo, downX - loc[0], downY - loc[1], downX, downY, left, top, initialScale, finalScale, index, multiple, dragSource);
    }

    /**
     * Finds the topmost enabled and visible drop target under the given point and
     * stores the point relative to that target in {@code dropCoordinates}.
     */
    private DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
        // While the workspace is locked no target is ever found, so moves do not reach targets and
        // drops fall through to endDrag.
        if (launcher.isWorkspaceLocked) {
            return null;
        }
        Rect hitRect = this.hitRect;
        ArrayList<DropTarget> dropTargets = this.dropTargets;
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            if (target.isDropEnabled()) {
                View targetView = (View) target;
                if (targetView.isShown()) {
                    target.getHitView().getHitRect(hitRect);
                    // The scale from getLocationInDragLayer shrinks the hit rect; for example, a
                    // 100 px wide view at scale 0.8 is hit over only 80 px.
                    float scale = launcher.dragLayer.getLocationInDragLayer(target.getHitView(), dropCoordinates, false);
                    hitRect.set(dropCoordinates[0], dropCoordinates[1], (int) (dropCoordinates[0] + hitRect.width() * scale), (int) (dropCoordinates[1] + hitRect.height() * scale));
                    if (hitRect.contains(x, y)) {
                        // Turns the scaled on-screen position into the unscaled view's origin
                        // before making the point relative: scaled left 110, width 100 and scale
                        // 0.8 give 110 - 100 * 0.2 / 2 = 100, so a touch at x = 150 is stored as
                        // 50.
                        float left = dropCoordinates[0];
                        float width = targetView.getWidth();
                        float shrink = 1.0f - scale;
                        dropCoordinates[0] = (int) (left - width * shrink / 2.0f);
                        dropCoordinates[1] = (int) (dropCoordinates[1] - targetView.getHeight() * shrink / 2.0f);
                        dropCoordinates[0] = x - dropCoordinates[0];
                        dropCoordinates[1] = y - dropCoordinates[1];
                        return target;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Drop on any one of the current dropTargets
     *
     * @param x x position of where we dropped
     * @param y y position of where we dropped
     * @see #addDropTarget(DropTarget)
     */
    private void dropOnTarget(float x, float y, DropTarget currentDropTarget) {
        if (dragObject == null) {
            return;
        }
        // With no given target the coordinates are hit-tested and become target-relative; with a
        // given target, as in drop, the raw values, -1 from drop, are stored.
        if (currentDropTarget == null) {
            int[] touchXY = tempLocation;
            currentDropTarget = findDropTarget((int) x, (int) y, touchXY);
            dragObject.touchX = touchXY[0];
            dragObject.touchY = touchXY[1];
        } else {
            dragObject.touchX = (int) x;
            dragObject.touchY = (int) y;
        }
        // A target may hand the drop to a nested target under the drag; that one is used when it
        // exists.
        if (currentDropTarget != null && currentDropTarget.findDropTarget(dragObject) != null) {
            currentDropTarget = currentDropTarget.findDropTarget(dragObject);
        }
        if (currentDropTarget != null) {
            currentDropTarget.onDrop(dragObject);
            boolean accepted;
            // Offers each dragged item in turn: acceptDrop gates it, canDrop decides whether it is
            // taken, and DragGroup.advance gets that result and says whether another item follows.
            do {
                accepted = false;
                if (currentDropTarget.acceptDrop(dragObject)) {
                    if (dragObject.getCurrentDragInfo() != null) {
                        dragObject.getCurrentDragInfo().prepareDrop();
                    }
                    accepted = currentDropTarget.canDrop(dragObject);
                    ItemInfo itemInfo = dragObject.getCurrentDragInfo();
                    // An accepted shortcut that needs syncing is passed to the launcher receiver;
                    // the cast assumes such items are ShortcutInfo2.
                    if (itemInfo != null && itemInfo.needsSyncOnDrop() && accepted) {
                        LauncherCore.getInstance(MainApplication.getCurrentDelegate()).launcherReceiver.handleDroppedShortcut((ShortcutInfo2) itemInfo);
                    }
                    // Only the first item announces: its own dropAnnouncement if it has one,
                    // otherwise the target's drop text.
                    if (accepted && dragObject.isFirst()) {
                        if (!TextUtils.isEmpty(dragObject.dropAnnouncement)) {
                            Utilities.announce(() -> getAnnounceForDropName());
                        } else if (currentDropTarget.getOnDropAnnounce() != null) {
                            final DropTarget fTarget = currentDropTarget;
                            Utilities.announce(() -> getDropAnnounce(fTarget));
                        }
                    }
                }
            } while (dragObject.advance(accepted));
            // After the items are handled, the target is told the drop finished and gets
            // onDragEnter, the same call used elsewhere when the drag leaves a target.
            dragObject.endDrag(false);
            currentDropTarget.onDropFinished();
            currentDropTarget.onDragEnter(dragObject);
            dragObject.cancelAnnounce();
        } else {
            dragObject.endDrag(false);
        }
        if (dragObject.getCurrentDragSource() != null) {
            dragObject.getCurrentDragSource().onDropCompleted(currentDropTarget, dragObject);
        }

        // When the drop went to a target other than the hovered one, the hovered one still gets
        // its onDragEnter through clearCurrentTarget.
        if (currentDropTarget != currentTarget) {
            clearCurrentTarget();
        }
    }

    /**
     * Output is parallel to the input; null items, or items without an icon view, leave null
     * slots, and each icon found is reset for dragging.
     */
    static ShortcutIcon[] getShortcutIcons(ShortcutInfo2[] items) {
        ShortcutIcon[] icons = new ShortcutIcon[items.length];
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                ShortcutIcon icon = items[i].getIconView();
                if (icon != null) {
                    icons[i] = icon;
                    icons[i].resetForDrag();
                }
            }
        }
        return icons;
    }

    /**
     * Runs when the drag really starts, either at once from startDrag or from onDragMove once
     * onSlide allows it; clearing scrollPending here makes a later up event drop instead of
     * cancel.
     */
    private void beginDrag(View v) {
        for (DragListener listener : dragListeners) {
            listener.onDragStart2(dragObject);
        }
        LauncherUtils2.performDragFeedback(MainApplication.getInstance());
        if (dragOptions.callback != null) {
            dragOptions.callback.onStateChanged(true);
        }
        scrollPending = false;
        // announce for drag
        Utilities.announce(() -> getDragAnnounceText());
        dragObject.announcer = AccessibilityAnnouncer.create(v);
    }

    private String getDropAnnounce(DropTarget dropTarget) {
        Resources res = MainApplication.getInstance().getResources();
        return res.getString(R.string.announce_for_drop, dropTarget.getOnDropAnnounce().getDropAnnouncement(dragObject));
    }

    private void notifyDragEnd() {
        // onStateChanged(false) is sent only when beginDrag never ran, which is the case where the
        // slide gate still held.
        if (scrollPending && dragOptions.callback != null) {
            dragOptions.callback.onStateChanged(false);
        }
        scrollPending = false;
        dragOptions = null;
        // Listeners are called on a copy, so one may remove itself from inside onDragEnd.
        for (DragListener listener : new ArrayList<>(dragListeners)) {
            listener.onDragEnd(dragObject);
        }
    }

    private void cancelScroll() {
        handler.removeCallbacks(scrollRunnable);
    }

    private void clearCurrentTarget() {
        if (currentTarget != null) {
            currentTarget.onDragEnter(dragObject);
            currentTarget = null;
        }
    }

    private void resetScrollState() {
        scrollState = ON_DRAG_START;
        cancelScroll();
        if (scrollTarget != null) {
            scrollTarget.isScrolling();
        }
    }

    private String getAnnounceForDropName() {
        Resources res = MainApplication.getInstance().getResources();
        return res.getString(R.string.announce_for_drop, dragObject.dropAnnouncement);
    }

    private String getDragAnnounceText() {
        Resources res = MainApplication.getInstance().getResources();
        // Plural text is chosen by the number of dragged views.
        return res.getQuantityString(R.plurals.announce_for_drag, dragObject.dragViews.length);
    }

    /**
     * Call this from a drag source view.
     */
    final void dropAt(float x, float y) {
        // A drop while the launcher is loading becomes a cancel, so the source gets
        // onDropCompleted with a null target.
        if (launcher.isLoading) {
            cancelDrag();
            return;
        }
        dropOnTarget(x, y, null);
    }

    /**
     * Call this from a drag source view.
     */
    final void onDragMove(int x, int y, final MotionEvent motionEvent) {
        dragObject.setDragOffset(x, y);
        int[] touchXY = tempLocation;
        // tempLocation is filled with target-relative coordinates by the hit test and then copied
        // into the drag object.
        DropTarget curTarget = findDropTarget(x, y, touchXY);
        if (hoverTarget != null) {
            if (curTarget != hoverTarget) {
                if (hoverTarget.acceptDrop(dragObject)) {
                    hoverTarget.onDragStart(dragObject);
                    hoverTarget.onDragEnter(dragObject);
                }
            }
        }
        hoverTarget = null;
        dragObject.touchX = touchXY[0];
        dragObject.touchY = touchXY[1];
        DropTarget parentTarget;
        if (curTarget != null) {
            // When the hit target holds a nested target, the nested one becomes current and the
            // outer one is kept as parentTarget for scroll handling.
            DropTarget childTarget = curTarget.findDropTarget(dragObject);
            if (childTarget != null) {
                parentTarget = curTarget;
                curTarget = childTarget;
            } else {
                parentTarget = null;
            }

            // onDragStart is sent only when the accepting target changes, while onDragLeave is
            // sent on every move over it; a rejecting target clears the current one.
            if (curTarget.acceptDrop(dragObject)) {
                if (currentTarget != curTarget) {
                    clearCurrentTarget();
                    curTarget.onDragStart(dragObject);
                    currentTarget = curTarget;
                }
                curTarget.onDragLeave(dragObject);
            } else {
                clearCurrentTarget();
            }

        } else {
            clearCurrentTarget();
            parentTarget = null;
        }
        boolean insideTouchArea = false;
        if (touchArea != null) {
            insideTouchArea = touchArea.contains(x, y);
        }
        ViewConfiguration config = ViewConfiguration.get(launcher);
        int touchSlop = config.getScaledWindowTouchSlop();
        totalMoveDistance += Math.sqrt(Math.pow(lastTouchPosition[0] - x, 2) + Math.pow(lastTouchPosition[1] - y, 2));
        lastTouchPosition[0] = x;
        lastTouchPosition[1] = y;
        // While the slide gate holds, each move passes the total path to onSlide, and a true
        // result starts the drag for real.
        if (scrollPending && dragOptions.callback != null) {
            if (dragOptions.callback.onSlide(totalMoveDistance)) {
                beginDrag(dragObject.dragViews[0]);
            }
        }
        // A target under the pointer that can scroll wins over its parent when choosing the scroll
        // target.
        ScrollController newScrollTarget = null;
        if (parentTarget instanceof ScrollController) {
            newScrollTarget = (ScrollController) parentTarget;
        }
        if (curTarget instanceof ScrollController) {
            newScrollTarget = (ScrollController) curTarget;
        }
        boolean curTargetRejects = curTarget != null && !curTarget.acceptDrop(dragObject);
        boolean parentTargetRejects = parentTarget == null || !parentTarget.acceptDrop(dragObject);
        // When the scroll target would change but neither target accepts the drag, the current
        // scroll target and its armed state are kept.
        if (newScrollTarget != scrollTarget && curTargetRejects && parentTargetRejects) {
            return;
        }
        if (newScrollTarget != null) {
            if (scrollTarget == null) {
                scrollTarget = newScrollTarget;
            } else if (scrollTarget != newScrollTarget) {
                resetScrollState();
                scrollTarget = newScrollTarget;
            }
        } else {
            resetScrollState();
            scrollTarget = null;
        }
        if (scrollTarget == null) {
            return;
        }
        int scrollZone = scrollTarget.getScrollZone();

        // A scroll is armed only once per entry into an edge zone, and only after the path exceeds
        // the window touch slop, so a drag starting near an edge does not page at once; touches
        // inside touchArea never arm one.
        if (!insideTouchArea && x < scrollZone) {
            if (scrollState == ON_DRAG_START && totalMoveDistance > touchSlop) {
                scrollState = ON_EXIT_SCROLL_ZONE;
                if (scrollTarget.canScroll(x, y, SCROLL_LEFT)) {
                    scrollRunnable.scrollDirection = SCROLL_LEFT;
                    cancelScroll();
                    handler.postDelayed(scrollRunnable, SCROLL_DELAY);
                    return;
                }
            }
        } else if (!insideTouchArea && x > dragLayer.getWidth() - scrollZone) {
            if (scrollState == ON_DRAG_START && totalMoveDistance > touchSlop) {
                scrollState = ON_EXIT_SCROLL_ZONE;
                if (scrollTarget.canScroll(x, y, SCROLL_RIGHT)) {
                    scrollRunnable.scrollDirection = SCROLL_RIGHT;
                    cancelScroll();
                    handler.postDelayed(scrollRunnable, SCROLL_DELAY);
                    return;
                }
            }
        } else {
            // Leaving the edge zone after a scroll was armed cancels it and allows a new one on
            // the next entry.
            if (scrollState == ON_EXIT_SCROLL_ZONE) {
                resetScrollState();
                return;
            }
            // A second finger, recorded on pointer down, is forwarded to the secondary scroll
            // target when it moves more than 1 px away from the drag x.
            if (motionEvent != null && (activePointerId > 0)) {
                int pointerIndex = motionEvent.findPointerIndex(activePointerId);
                if (pointerIndex <= 0) {
                    activePointerId = -1;
                } else {
                    float nx = motionEvent.getX(pointerIndex);
                    if (Math.abs(x - nx) > 1) {
                        // pipe this event to secondary scroll listener
                        cancelScroll();
                        if (secondaryScrollTarget != null) {
                            secondaryScrollTarget.onScrollMove(motionEvent, activePointerId);
                        }
                    }
                }
            }
        }
    }

    /**
     * A lower index gives the target lower priority in hit tests, because findDropTarget searches
     * from the end.
     */
    public final void insertDropTarget(int index, DropTarget dropTarget) {
        dropTargets.add(index, dropTarget);
    }

    public final void addDragListener(DragListener dragListener) {
        dragListeners.add(dragListener);
    }

    /**
     * Completes a drag begun by startAutoDrag on the given target; without one it throws.
     */
    public final void drop(DropTarget dropTarget) {
        if (!awaitingDrop) {
            throw new RuntimeException("can't drop without drag started");
        }
        awaitingDrop = false;
        dropOnTarget(-1.0f, -1.0f, dropTarget);
        finishDrag();
    }

    public final void startAutoDrag(View[] dragViews, DragSource[] dragSources, int dropIndex, int dropMode) {
        if (awaitingDrop) {
            throw new RuntimeException("can't auto drag again");
        }
        // With empty or null arrays nothing starts and awaitingDrop stays false, so a following
        // drop throws.
        if (dragViews == null || dragSources == null || dragViews.length <= 0 || dragSources.length <= 0) {
            return;
        }
        // initialDown makes each view's own location the down point and marks the group as
        // dropped, so beginDrag is skipped and finishDrag sends no drag-end to listeners.
        startDrag(dragViews, false, 0.0f, dragSources, dropIndex, dropMode, true, -1.0f, new TouchState());
        awaitingDrop = true;
    }

    public final void dragAndDropTo(View[] dragViews, DragSource[] dragSources, DropTarget dropTarget, int dropIndex, int dropMode) {
        startAutoDrag(dragViews, dragSources, dropIndex, dropMode);
        drop(dropTarget);
    }

    public final boolean isDragging() {
        // A pressed state in dragOptions counts as dragging even before startDrag succeeds, but
        // onTouch ignores events while it is set.
        return dragStarted || dragOptions != null && dragOptions.pressed;
    }

    public final boolean startDragFromDrawable(Drawable drawable, boolean needBackView, ItemInfo dragInfo, int x,
                                               int y, float dragViewScale, DragSource dragSource) {
        // An ImageView sized to the drawable's bounds and laid out at (x, y) stands in as the
        // dragged view, so getLocationInDragLayer and createDragView can measure it.
        ViewHolder dragView = new ViewHolder(launcher);
        dragView.setImageDrawable(drawable);
        Rect bounds = drawable.copyBounds();
        dragView.setMeasuredDimensionPub(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
        dragView.layout(x, y, bounds.width() + x, bounds.height() + y);
        dragView.setTag(dragInfo);
        // The bitmap is made only to check that one can be allocated at this size; its result is
        // not kept.
        if (createViewBitmap(dragView) == null) {
            return false;
        }
        return startDrag(new View[]{dragView}, needBackView, dragViewScale, new DragSource[]{dragSource}, 2, 1, false, -1.0f, new TouchState());
    }

    @Override
    public final boolean onTouch(MotionEvent ev) {
        View dragLayer = this.dragLayer;
        // Touches are taken only while a drag runs and its options are not pressed; in every other
        // case the event is left to other handlers.
        if (!dragStarted || dragOptions == null || dragOptions.pressed) {
            return false;
        }

        final int action = ev.getAction();
        final int x = clamp((int) ev.getRawX(), LauncherUtils2.getScreenWidth());
        final int y = clamp((int) ev.getRawY(), LauncherUtils2.getScreenHeight());
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int touchX = (int) ev.getX(index);
                int touchY = (int) ev.getY(index);
                touchX = clamp(touchX, LauncherUtils2.getScreenWidth());
                touchY = clamp(touchY, LauncherUtils2.getScreenHeight());
                Launcher launcher = this.launcher;
                int pagingTouchSlop = ViewConfiguration.get(launcher).getScaledTouchSlop();
                // A second finger counts only away from the screen edges by at least the touch
                // slop, which keeps it apart from the edge scroll zones.
                if (touchX > pagingTouchSlop && touchX < LauncherUtils2.getScreenWidth() - pagingTouchSlop) {
                    activePointerId = ev.getPointerId(index);
                    DropTarget dropTarget = findDropTarget(touchX, touchY, tempLocation);
                    if (dropTarget != null && dropTarget instanceof ScrollController) {
                        secondaryScrollTarget = (ScrollController) dropTarget;
                        secondaryScrollTarget.onScrollStart(ev, activePointerId);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (activePointerId >= 0) {
                    if (secondaryScrollTarget != null) {
                        secondaryScrollTarget.onScrollEnd(ev, activePointerId);
                    }
                    activePointerId = -1;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // A finger going down inside an edge zone arms the scroll at once, without the
                // slop check used in onDragMove.
                if (scrollTarget != null) {
                    int scrollZone = scrollTarget.getScrollZone();
                    if (x < scrollZone || x > dragLayer.getWidth() - scrollZone) {
                        // trigger delayed scroll
                        scrollState = ON_EXIT_SCROLL_ZONE;
                        cancelScroll();
                        handler.postDelayed(scrollRunnable, SCROLL_DELAY);
                    } else {
                        scrollState = ON_DRAG_START;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onDragMove(x, y, ev);
                break;
            case MotionEvent.ACTION_UP:
                // A last move is processed before dropping, so current target and coordinates
                // match the lift point.
                onDragMove(x, y, ev);
                cancelScroll();
                // A drag still waiting for the finger to pass the slop never began: it is
                // cancelled, so nothing lands under the finger.
                if (scrollPending) {
                    cancelDrag();
                } else if (dragStarted) {
                    dropAt(x, y);
                }
                finishDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }

        return true;
    }

    public final boolean startDragView(View dragView, DragSource dragSource, int dropIndex,
                                       TouchState dragOptions) {
        return startDrag(new View[]{dragView}, true, 0.0f, new DragSource[]{dragSource}, dropIndex,
                1, false, -1.0f, dragOptions);
    }

    public final boolean startDrag(View[] dragViews, boolean lastTime, float finalScale, DragSource[] dragSources, int dropIndex, int dropMode,
                                   boolean initialDown, float scale, TouchState dragOptions) {
        // Fails without side effects if a drag runs, there are no views, any view is null, or
        // several sources do not match the views one to one; a single source is shared by all
        // views.
        if (dragStarted || dragViews.length <= 0) {
            return false;
        }
        // check none of the view is null
        if (CollectionUtils2.hasNull(dragViews)) {
            return false;
        }
        if (dragSources != null && dragSources.length > 1 && dragSources.length != dragViews.length) {
            return false;
        }

        launcher.dragLayer.setClipForDragging(null);
        this.dragOptions = dragOptions;
        // When a callback exists and onSlide(0) refuses, the drag waits in the pending state until
        // onDragMove sees enough movement.
        scrollPending = this.dragOptions.callback != null && !this.dragOptions.callback.onSlide(0.0);
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);

        boolean multiple = dragViews.length > 1;
        DragView[] dragViewList = new DragView[dragViews.length];
        // Views are built from last to first, so with initialDown the first view's location ends
        // up as the down point used below.
        for (int i = dragViews.length - 1; i >= 0; i--) {
            int[] loc = tempLocation;
            float initialDragViewScale = launcher.dragLayer.getLocationInDragLayer(dragViews[i], loc, true);
            if (initialDown) {
                downX = loc[0];
                downY = loc[1];
            }
            dragViewList[i] = createDragView(dragViews[i], loc, lastTime,
                    scale == -1.0f ? initialDragViewScale : scale, finalScale, dropIndex, i + 0,
                    initialDown, multiple, dragSources.length == 1 ? dragSources[0] : dragSources[i]);
            dragViewList[i].move(downX, downY);
        }
        dragObject = new DragGroup(dragViewList, dragSources);
        dragObject.dragListeners = callbacks;
        // The first view's registration offset stands for the whole group.
        dragObject.offsetX = dragViewList[0].getRegistrationX();
        dragObject.offsetY = dragViewList[0].getRegistrationY();
        dragObject.dropIndex = dropIndex;
        dragObject.dropMode = dropMode;
        dragObject.dropped = initialDown;

        if (initialDown) {
            scrollPending = false;
        } else if (!scrollPending) {
            beginDrag(dragViewList[0]);
        }
        lastTouchPosition[0] = downX;
        lastTouchPosition[1] = downY;
        totalMoveDistance = 0;
        hoverTarget = findDropTarget(downX, downY, tempLocation);
        // A drag that starts over the hot seats gets an immediate move, so they react before the
        // finger moves.
        if (hoverTarget instanceof HotSeats) {
            onDragMove(downX, downY, null);
        }
        dragStarted = true;
        return true;
    }

    /**
     * Safe to call when no drag is active: pending scrolls are cancelled and finishDrag does
     * nothing; during a drag the targets get onDragEnter and the source gets a null target.
     */
    public final void cancelDrag() {
        cancelScroll();
        if (dragStarted) {
            if (currentTarget != null) {
                currentTarget.onDragEnter(dragObject);
            }
            if (hoverTarget != null) {
                hoverTarget.onDragEnter(dragObject);
            }
            dragObject.endDrag(true);
            dragObject.getCurrentDragSource().onDropCompleted(null, dragObject);
        }
        finishDrag();
    }

    public final void removeDragListener(DragListener dragListener) {
        dragListeners.remove(dragListener);
    }

    public final void addDropTarget(DropTarget dropTarget) {
        dropTargets.add(dropTarget);
    }

    final void finishDrag() {
        if (dragStarted) {
            dragStarted = false;
            // Drags marked dropped, which are the initialDown ones, skip the end notice because
            // they never sent a start.
            if (!dragObject.dropped) {
                notifyDragEnd();
            }
            dragObject = null;
        }
    }

    public final void removeDropTarget(DropTarget dropTarget) {
        dropTargets.remove(dropTarget);
        // Removing the hovered target mid-drag tells it the drag left, so it is not left in a
        // hover state.
        if (dragStarted && currentTarget == dropTarget) {
            currentTarget.onDragEnter(dragObject);
            currentTarget = null;
        }
    }

    interface PositionListener {
        void onPosition(int[] rect);
    }

    interface Callback {
        void onFinished();
    }

    final class AutoScrollRunnable implements Runnable {
        int scrollDirection;

        AutoScrollRunnable() {
        }

        @Override
        public final void run() {
            // Scrolls only for a thumbnail view, or for the workspace while no folder is open; in
            // any other case the chain stops and is not posted again.
            if (scrollTarget != null && dragStarted && ((scrollTarget instanceof WorkspaceThumbnailView) || (!launcher.isFolderShowing() && (scrollTarget instanceof Workspace)))) {
                // A left step calls onScrollCancel and a right step calls onScrollFinished, then
                // the path length resets and the step is posted again every 800 ms until
                // cancelled.
                if (scrollDirection == SCROLL_LEFT) {
                    scrollTarget.onScrollCancel();
                } else {
                    scrollTarget.onScrollFinished();
                }
                totalMoveDistance = 0;
                handler.postDelayed(scrollRunnable, SCROLL_DELAY_REPEAT);
            }
        }
    }

    @SuppressLint("AppCompatCustomView")
    class ViewHolder extends ImageView {
        public ViewHolder(Context context) {
            super(context);
        }

        /**
         * Makes the protected setMeasuredDimension callable, so the holder gets a size without a
         * measure pass.
         */
        public void setMeasuredDimensionPub(int widthMeasureSpec, int heightMeasureSpec) {
            super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Told through onDragStart2 when beginDrag runs and onDragEnd when a drag that was not marked
     * dropped finishes.
     */
    public interface DragListener {
        void onDragStart2(DragGroup dragObject);
        void onDragEnd(DragGroup dragObject);
    }
}
