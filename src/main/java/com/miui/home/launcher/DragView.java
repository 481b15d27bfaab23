/*
 * Builds a bitmap of the dragged content, adds itself to the owner layer at the layer's origin,
 * and places itself only through translation and scale, with its pivot at the top-left corner.
 * move turns finger points on the screen into translations. On the drop, finishDrag (or
 * animateToPosition) picks a destination and a single ValueAnimator flies there. When that flight
 * ends, the end callback runs, then remove detaches the view, shows the content again if no target
 * took it, and runs the remove callback.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * The picture of a dragged view that follows the finger in the DragLayer. When the drag ends it
 * flies to the place its target gave it (or back, when cancelled), then leaves the layer and runs
 * the callbacks set on it.
 */
public class DragView extends View {
    private final DragLayer owner;
    private final View content;
    private final ItemInfo dragInfo;
    private final DragSource dragSource;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int registrationX;
    private final int registrationY;
    private final int startX;
    private final int startY;
    private final float initialScale;
    private final int index;
    private final int[] ownerLocation = new int[2];
    private DragGroup dragGroup;
    /** Set by the target that took this view. */
    public boolean dropSucceeded;
    private boolean canceled;
    /**
     * Set by setFakeTargetMode and never cleared; isWaitingForTarget reads it.
     */
    private boolean fakeTargetMode;
    private boolean fadeout;
    private float targetScale = 1f;
    private float[] targetOffset;
    private View targetView;
    private View sourceView;
    /**
     * Where the bitmap is drawn inside this view; it does not change the view's translation.
     */
    private int visualizeOffsetX;
    private int visualizeOffsetY;
    private Runnable onAnimationEnd;
    private Runnable onRemove;
    /**
     * Set when a flight starts and never cleared, so once set it marks the drag as finishing.
     */
    private ValueAnimator flight;
    private boolean removed;

    public DragView(DragLayer owner, View content, boolean lastTime, ItemInfo dragInfo, int offsetX, int offsetY,
                    int downX, int downY, int registrationX, int registrationY, float initialScale, float finalScale,
                    int index, boolean multiple, DragSource dragSource) {
        super(owner.getContext());
        this.owner = owner;
        this.content = content;
        this.dragInfo = dragInfo;
        this.dragSource = dragSource;
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        this.startX = downX;
        this.startY = downY;
        // A scale of zero or less becomes 1, so the registration and flight arithmetic never
        // multiplies by zero.
        this.initialScale = initialScale <= 0f ? 1f : initialScale;
        this.index = index;
        // Content with no size yet, such as a view not laid out, gets a blank 1×1 bitmap instead
        // of a snapshot.
        Bitmap picture = content.getWidth() > 0 && content.getHeight() > 0 ? DragController.createViewBitmap(content) : null;
        this.bitmap = picture != null ? picture : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        setScaleX(this.initialScale);
        setScaleY(this.initialScale);
        // With the pivot at the top-left corner, scaling grows right and down from the translated
        // origin, which the registration arithmetic in move and finishDrag relies on.
        setPivotX(0f);
        setPivotY(0f);
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        // x and y stay 0, so DragLayer lays the view out at its origin in its measured size;
        // translation alone moves it.
        lp.customPosition = true;
        owner.addView(this, lp);
        // sized at once: an automatic drag drops before the layer's next layout pass
        measure(MeasureSpec.makeMeasureSpec(bitmap.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bitmap.getHeight(), MeasureSpec.EXACTLY));
        // The layer's screen position is read once here; move and finishDrag subtract it to turn
        // screen points into layer coordinates.
        owner.getLocationOnScreen(ownerLocation);
    }

    public DragLayer getOwner() {
        return owner;
    }

    public View getContent() {
        return content;
    }

    public ItemInfo getDragInfo() {
        return dragInfo;
    }

    public DragSource getDragSource() {
        return dragSource;
    }

    public Bitmap getOutline() {
        return bitmap;
    }

    public int getRegistrationX() {
        return registrationX;
    }

    public int getRegistrationY() {
        return registrationY;
    }

    public void setDragGroup(DragGroup dragGroup) {
        this.dragGroup = dragGroup;
    }

    /** The finger is at the screen point (x, y). */
    public void move(int x, int y) {
        // The scaled registration point lands under the finger. Example: finger x 500, layer at
        // screen x 0, registrationX 40, scale 1.2 gives a translation of 500 - 0 - 48 = 452.
        setTranslationX(x - ownerLocation[0] - registrationX * initialScale);
        setTranslationY(y - ownerLocation[1] - registrationY * initialScale);
    }

    /** Tints the picture with the colour of the target under it; 0 clears the tint. */
    public void setColor(int color) {
        // Keeps the colour's RGB and replaces its alpha with 0x99; SRC_ATOP paints the tint only
        // over the bitmap's opaque pixels.
        paint.setColorFilter(color == 0 ? null : new PorterDuffColorFilter((color & 0x00FFFFFF) | 0x99000000, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, visualizeOffsetX, visualizeOffsetY, paint);
    }

    // --- how the drop ends ---

    public void setCanceledMode() {
        canceled = true;
    }

    public void setFakeTargetMode() {
        fakeTargetMode = true;
    }

    public void setFadeoutAnimationMode() {
        fadeout = true;
    }

    public void setTargetScale(float scale) {
        targetScale = scale;
    }

    public void setTargetOffset(float[] offset) {
        targetOffset = offset;
    }

    public void setTargetView(View view) {
        targetView = view;
    }

    public void setTargetIcon(View icon) {
        targetView = icon;
    }

    public void setSourceView(View view) {
        sourceView = view;
    }

    public void setDragVisualizeOffset(int x, int y) {
        visualizeOffsetX = x;
        visualizeOffsetY = y;
        invalidate();
    }

    public void setOnAnimationEndCallback(Runnable runnable) {
        onAnimationEnd = runnable;
    }

    public void setOnRemoveCallback(Runnable runnable) {
        onRemove = runnable;
    }

    /** A target took the view and its flight there has not ended yet. */
    public boolean isWaitingForTarget() {
        // True from setFakeTargetMode until remove has detached the view.
        return fakeTargetMode && !removed;
    }

    /** Flies to pos (drag-layer coordinates); the view then leaves the layer. */
    public void animateToPosition(float[] pos) {
        // The scale stays whatever setTargetScale last gave (1 by default).
        targetOffset = pos;
        startFlight(true);
    }

    /** The drag is over: the view flies to its target, or back to its start, and leaves. */
    public void finishDrag(boolean accepted) {
        // Once any flight has started, from here or from animateToPosition, later calls return at
        // once, so the callbacks are not run twice.
        if (flight != null) {
            return;
        }
        // A drop a target marked as succeeded never flies back, even when cancelled or refused.
        if (!dropSucceeded && (canceled || !accepted)) {
            // Back to where the drag began. Example: down at screen (300, 600), layer at (0, 80),
            // registration (40, 40), scale 1 gives (260, 480).
            targetOffset = new float[]{startX - ownerLocation[0] - registrationX * initialScale,
                    startY - ownerLocation[1] - registrationY * initialScale};
            targetScale = initialScale;
        } else if (targetOffset == null && targetView != null) {
            int[] loc = new int[2];
            owner.getLocationInDragLayer(targetView, loc, false);
            targetOffset = new float[]{loc[0], loc[1]};
        }
        // With no offset, a zero-length flight keeps the position and scale but still runs the end
        // callback and the removal.
        startFlight(targetOffset != null);
    }

    private void startFlight(boolean move) {
        if (flight != null) {
            flight.cancel();
        }
        final float fromX = getTranslationX();
        final float fromY = getTranslationY();
        final float fromScale = getScaleX();
        final float toX = move ? targetOffset[0] : fromX;
        final float toY = move ? targetOffset[1] : fromY;
        final float toScale = move ? targetScale : fromScale;
        flight = ValueAnimator.ofFloat(0f, 1f);
        // 200 ms when moving; 0 otherwise, so the end listener fires straight away.
        flight.setDuration(move ? 200 : 0);
        flight.setInterpolator(new DecelerateInterpolator());
        flight.addUpdateListener(animation -> {
            float p = (Float) animation.getAnimatedValue();
            setTranslationX(fromX + (toX - fromX) * p);
            setTranslationY(fromY + (toY - fromY) * p);
            setScaleX(fromScale + (toScale - fromScale) * p);
            setScaleY(fromScale + (toScale - fromScale) * p);
            // With fadeout the view reaches alpha 0 as it arrives.
            if (fadeout) {
                setAlpha(1f - p);
            }
        });
        flight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before it runs, so it runs at most once.
                Runnable end = onAnimationEnd;
                onAnimationEnd = null;
                if (end != null) {
                    end.run();
                }
                // Removal comes after the end callback, so that callback still finds this view in
                // the layer.
                remove();
            }
        });
        flight.start();
    }

    private void remove() {
        // Guards against a second removal, so the remove callback and the content restore happen
        // once.
        if (removed) {
            return;
        }
        removed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Content that is still attached is shown fully again when no target took the drop.
        if (!dropSucceeded && content != null && content.getParent() != null) {
            content.setVisibility(VISIBLE);
            content.setAlpha(1f);
        }
        // Cleared before it runs, for the same one-time rule as the end callback.
        Runnable removeCallback = onRemove;
        onRemove = null;
        if (removeCallback != null) {
            removeCallback.run();
        }
    }
}
