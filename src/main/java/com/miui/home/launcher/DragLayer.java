package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.util.CanvasDrawable;

import java.util.ArrayList;

/**
 * The launcher's root: it holds the screens and the floating views of a drag, hands the touch
 * stream to the DragController while a drag runs (else a vertical swipe to the drawer's
 * transition controller), and maps view positions into its own coordinates.
 */
public class DragLayer extends FrameLayout {
    private DragController dragController;
    private Launcher launcher;
    private AllAppsTransitionController allAppsController;
    private TouchCompleteListener touchCompleteListener;
    private Rect clipForDragging;
    /** Widget resize frames now shown. */
    public final ArrayList<View> resizeFrames = new ArrayList<>();
    /** Drawings (such as the uninstall explosion) painted over the children until they end. */
    public final ArrayList<CanvasDrawable> runningAnimators = new ArrayList<>();
    /** The point the content is pulled to, and the offset it is drawn at. */
    public float anchorX;
    public float anchorY;
    public float offsetX;
    public float offsetY;
    private final float[] tempPoint = new float[2];

    /** Told when a touch sequence that started on a view is over. */
    public interface TouchCompleteListener {
        void cancelPendingPress();
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMotionEventSplittingEnabled(false);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setup(AllAppsTransitionController controller) {
        this.allAppsController = controller;
    }

    public void setTouchCompleteListener(TouchCompleteListener listener) {
        this.touchCompleteListener = listener;
    }

    /** Drag views are drawn only inside this rectangle; null draws them anywhere. */
    public void setClipForDragging(Rect clip) {
        this.clipForDragging = clip;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        recordTouch(ev);
        if (dragController != null && dragController.isDragging()) {
            // the event taken from the children (the lift or first move after a long press) is the drag's
            if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                dragController.onTouch(ev);
            }
            return true;
        }
        // with no drag running, a vertical swipe opens or closes the drawer
        if (allAppsController != null && allAppsController.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        recordTouch(ev);
        if (dragController != null && dragController.onTouch(ev)) {
            return true;
        }
        // a touch no child took, or a swipe this layer took: the drawer's controller follows it
        if (allAppsController != null && (dragController == null || !dragController.isDragging())) {
            return allAppsController.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    private void recordTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && launcher != null && launcher.background != null) {
            launcher.background.touchX = (int) ev.getRawX();
            launcher.background.touchY = (int) ev.getRawY();
        }
        // a drag that a long press starts is measured from the touch-down
        if (action == MotionEvent.ACTION_DOWN && dragController != null) {
            dragController.downX = (int) ev.getRawX();
            dragController.downY = (int) ev.getRawY();
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchCompleteListener != null) {
            touchCompleteListener.cancelPendingPress();
            touchCompleteListener = null;
        }
    }

    public void resetTouchState() {
        touchCompleteListener = null;
    }

    /** Cancels a running drag and the resize frames. */
    public void resetDragState() {
        if (dragController != null && dragController.isDragging()) {
            dragController.cancelDrag();
        }
        for (View frame : new ArrayList<>(resizeFrames)) {
            removeView(frame);
        }
        resizeFrames.clear();
    }

    public void onLauncherResume() {
        resetTouchState();
    }

    public void onLauncherStop() {
        resetDragState();
        runningAnimators.clear();
    }

    // --- coordinates ---

    /**
     * Writes the view's top-left corner in this layer into loc and returns the view's total scale
     * on the way up.
     */
    public float getLocationInDragLayer(View view, int[] loc, boolean includeRootScroll) {
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(view, loc, includeRootScroll);
    }

    /** The view's bounds in this layer, scaled as drawn. */
    public float getLocationInDragLayer(View view, Rect rect) {
        int[] loc = new int[2];
        float scale = getLocationInDragLayer(view, loc, false);
        rect.set(loc[0], loc[1], (int) (loc[0] + view.getMeasuredWidth() * scale), (int) (loc[1] + view.getMeasuredHeight() * scale));
        return scale;
    }

    /** Maps the point coord (in the descendant) into this layer and returns the total scale. */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord, boolean includeRootScroll) {
        float scale = 1f;
        tempPoint[0] = coord[0];
        tempPoint[1] = coord[1];
        View view = descendant;
        while (view != null && view != this) {
            if (!view.getMatrix().isIdentity()) {
                view.getMatrix().mapPoints(tempPoint);
            }
            scale *= view.getScaleX();
            tempPoint[0] += view.getLeft();
            tempPoint[1] += view.getTop();
            ViewParent parent = view.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            view = (View) parent;
            if (view != this || includeRootScroll) {
                tempPoint[0] -= view.getScrollX();
                tempPoint[1] -= view.getScrollY();
            }
        }
        coord[0] = Math.round(tempPoint[0]);
        coord[1] = Math.round(tempPoint[1]);
        return scale;
    }

    // --- effects ---

    /** Draws the content pulled towards the anchor by the given offsets. */
    public boolean fling(float anchorX, float offsetX, float anchorY, float offsetY) {
        this.anchorX = anchorX;
        this.offsetX = offsetX;
        this.anchorY = anchorY;
        this.offsetY = offsetY;
        invalidate();
        return true;
    }

    /** Briefly enlarges the view to show where it is; returns how long that takes. */
    public int playLocateAnimation(View view, boolean longer) {
        if (view == null) {
            return 0;
        }
        int duration = longer ? 400 : 250;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.2f, 1f));
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        });
        set.start();
        return duration;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.translate(offsetX, offsetY);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
        if (!runningAnimators.isEmpty()) {
            for (CanvasDrawable drawable : new ArrayList<>(runningAnimators)) {
                if (!drawable.draw(canvas)) {
                    runningAnimators.remove(drawable);
                }
            }
            invalidate();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child instanceof DragView && clipForDragging != null) {
            int save = canvas.save();
            canvas.clipRect(clipForDragging);
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
            return result;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).customPosition) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
            }
        }
    }

    /** With customPosition the child sits at (x, y) in its measured size. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public boolean customPosition;
        public int x;
        public int y;

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
