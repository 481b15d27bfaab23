/*
 * Vertical fast-scroll bar for a BaseRecyclerView. It paints a rounded track and a rounded thumb
 * whose top comes from setThumbOffsetY, and it turns touches on the bar into a fraction of the
 * recycler's available scroll height, which it passes to a select listener. An optional popup view
 * fades in through refresh, is hidden through onHide, and is moved to follow the finger by
 * resetState. After a short tap, hiding is delayed by a posted runnable, and idle records whether
 * that runnable is pending. setUp and setPopupView must be called before touches arrive or hide is
 * requested, because those paths use recyclerView and popupView without null checks.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DefaultFastScrollBar extends BaseRecyclerViewScrollBar {
    private BaseRecyclerViewScrollBar.OnSelectIndexItemListener selectListener;
    /**
     * idle is false only while hideRunnable is posted. dragging lasts from DOWN to UP or CANCEL
     * and gates MOVE reports. pressed backs isDragging. thumbDetached backs isThumbPressed: it is
     * set on any touch once setDetachThumbOnFastScroll was called, and cancelHide clears it.
     */
    private boolean popupVisible, idle = true, dragging = false, pressed = false, detachOnFastScroll, thumbDetached;
    /**
     * trackHeight is the measured height minus vertical padding. lastTouchY is the last touch y
     * measured from the top padding.
     */
    private float trackHeight, thumbRound, thumbWidth, thumbHeight, textSize, lastTouchY;
    private int trackBarColor, textColor, popViewBottomOffset;
    private Paint paint;
    private RectF touchArea;
    private BaseRecyclerView recyclerView;
    private View popupView;
    private long lastTouchTime;
    private ThumbInfo thumbInfo;
    /**
     * Posted after a quick tap. It marks the bar idle, hides the popup and notifies the recycler
     * view.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            DefaultFastScrollBar.this.idle = true;
            DefaultFastScrollBar.this.onHide();
            DefaultFastScrollBar.this.recyclerView.onPrepareScroll();
        }
    };

    public DefaultFastScrollBar(Context context) {
        this(context, null);
    }

    public DefaultFastScrollBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The paint takes textColor and textSize while both still hold their default 0. setTextColor
     * and setTextSize replace them later.
     */
    public DefaultFastScrollBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.touchArea = new RectF();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.textColor);
        this.paint.setTextSize(this.textSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.thumbInfo = new ThumbInfo();
    }

    /**
     * Animates only when visibility actually changes. It cancels any running fade first so a
     * fade-in and a fade-out never overlap: 200 ms to show, 150 ms to hide.
     */
    private void setPopupVisible(boolean visible) {
        if (this.popupView == null) {
            return;
        }
        if (this.popupVisible != visible) {
            this.popupVisible = visible;
            this.popupView.animate().cancel();
            this.popupView.animate().alpha(visible ? 1.0f : 0.0f).setDuration(visible ? 200 : 150).start();
        }
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public final void cancelHide() {
        // Puts the thumb back at the top of the track and clears the detach flag.
        this.thumbDetached = false;
        this.thumbInfo.offsetY = 0;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public final boolean isDragging() {
        return this.pressed;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public final boolean isThumbPressed() {
        return this.thumbDetached;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public final void resetState() {
        if (this.popupView == null) {
            return;
        }
        // Bottom edge of the popup relative to this bar's top. With popup top 50, height 40 and
        // bar top 10, this gives 80; subtracting a 20 px top padding then gives 60.
        int top = (this.popupView.getTop() + this.popupView.getHeight()) - getTop();
        int paddingTop = top - getPaddingTop();
        // Clamps the popup's shift to the range 0 through trackHeight - paddingTop -
        // popViewBottomOffset. For example, lastTouchY 150, paddingTop 60, trackHeight 500 and
        // offset 30 give min(90, 410) = 90.
        this.popupView.setTranslationY(Math.max(0.0f, Math.min(this.lastTouchY - paddingTop, (int) ((this.trackHeight - paddingTop) - this.popViewBottomOffset))));
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public final void onHide() {
        setPopupVisible(false);
        // The popup stays GONE until refresh makes it visible again. popupView is used here
        // without a null check.
        this.popupView.setVisibility(View.GONE);
        this.popupVisible = false;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public float getLastTouchY() {
        // Truncated to whole pixels even though the return type is float.
        return (int) this.lastTouchY;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public int getThumbHeight() {
        return (int) DefaultFastScrollBar.this.thumbHeight;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public int getThumbOffsetY() {
        return this.thumbInfo.offsetY;
    }

    public int getThumbWidth() {
        return (int) this.thumbWidth;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public final void refresh() {
        setPopupVisible(true);
        // Shows the popup and marks it visible. setPopupVisible leaves the flag alone when
        // popupView is null.
        this.popupView.setVisibility(View.VISIBLE);
        this.popupVisible = true;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public final void release() {
        this.selectListener = null;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public final void updateLayout() {
        // A pending delayed hide is cancelled and carried out at once, so the popup never lingers
        // across a layout change.
        if (!this.idle) {
            removeCallbacks(this.hideRunnable);
            onHide();
            this.recyclerView.onPrepareScroll();
        }
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One paint is shared by the track and the thumb, so its color is reset before each part
        // is drawn.
        this.paint.setColor(this.trackBarColor);
        float paddingLeft = (float) getPaddingLeft();
        float paddingTop = (float) getPaddingTop();
        canvas.drawRoundRect(paddingLeft, paddingTop, ((float) getPaddingLeft()) + this.thumbWidth, (float) (getPaddingTop() + getHeight()), this.thumbRound, this.thumbRound, this.paint);
        this.paint.setAlpha(255);
        this.paint.setColor(this.thumbInfo.color);
        canvas.save();
        // Moves the origin to the thumb's horizontal center so the thumb can be drawn
        // symmetrically from -halfWidth to +halfWidth.
        canvas.translate(((float) getPaddingLeft()) + (this.thumbWidth / 2.0f), 0.0f);
        if (this.thumbInfo.offsetY >= 0) {
            float halfWidth = DefaultFastScrollBar.this.thumbWidth / 2.0f;
            float thumbTop = (float) (DefaultFastScrollBar.this.getPaddingTop() + this.thumbInfo.offsetY);
            canvas.drawRoundRect(-halfWidth, thumbTop, halfWidth, thumbTop + DefaultFastScrollBar.this.thumbHeight, DefaultFastScrollBar.this.thumbRound, DefaultFastScrollBar.this.thumbRound, this.paint);
        }
        canvas.restore();
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int minimumHeight = getMinimumHeight();
        // If the given height is below a nonzero minimum height, the previous trackHeight and
        // touch area are kept.
        if (minimumHeight != 0 && height < minimumHeight) {
            return;
        }
        // For example, a height of 600 with padding 20 top and 20 bottom gives trackHeight 560.
        // The touch area then covers the full measured size.
        this.trackHeight = (float) ((height - getPaddingTop()) - getPaddingBottom());
        this.touchArea.set((float) 0, (float) 0, (float) width, (float) height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float y = motionEvent.getY();
        float x = motionEvent.getX();
        if (this.detachOnFastScroll) {
            this.thumbDetached = true;
        }
        this.lastTouchY = y - ((float) getPaddingTop());
        // Fraction of the scrollable height. For example, y 320 with padding 20 gives 300, and 300
        // / 600 = 0.5. It is not clamped, so a drag past either end yields a value below 0 or
        // above 1.
        float availableScrollBarHeight = this.lastTouchY / ((float) this.recyclerView.getAvailableScrollBarHeight());
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!this.touchArea.contains(x, y)) {
                // Returning false on DOWN outside the bar means no later events of that gesture
                // arrive here.
                return false;
            }
            // A touch during the delayed-hide window cancels the pending hide instead of letting
            // it fire mid-drag.
            if (!this.idle) {
                removeCallbacks(this.hideRunnable);
                this.idle = true;
                this.recyclerView.onPrepareScroll();
            }
            // Stops the parent from taking over the gesture as a scroll while the thumb is
            // dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            this.dragging = true;
            if (this.selectListener != null) {
                this.selectListener.onSelectEnd();
                this.selectListener.onSelectPosition(availableScrollBarHeight);
            }
            this.lastTouchTime = System.currentTimeMillis();
            this.pressed = true;
            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.dragging = false;
            this.pressed = false;
            // A press shorter than 80 ms keeps the popup up for 2 s through hideRunnable. Longer
            // presses hide it immediately.
            if (System.currentTimeMillis() - this.lastTouchTime < 80) {
                this.idle = false;
                postDelayed(this.hideRunnable, 2000);
            } else {
                onHide();
                this.recyclerView.onPrepareScroll();
            }
            return true;
        } else if (action != MotionEvent.ACTION_MOVE) {
            // Other actions, such as pointer up or down, report whether a press is still active.
            return this.pressed;
        } else {
            // Positions are reported only for a drag that started with an accepted DOWN.
            if (this.dragging && this.selectListener != null) {
                this.selectListener.onSelectPosition(availableScrollBarHeight);
            }
            this.pressed = true;
            return true;
        }
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public void setDetachThumbOnFastScroll() {
        this.detachOnFastScroll = true;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public void setOnSelectIndexItemListener(BaseRecyclerViewScrollBar.OnSelectIndexItemListener onSelectIndexItemListener) {
        this.selectListener = onSelectIndexItemListener;
    }

    public void setPopViewBottomOffset(int popViewBottomOffset) {
        this.popViewBottomOffset = popViewBottomOffset;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public void setPopupView(View view) {
        this.popupView = view;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.paint.setColor(textColor);
        invalidate();
    }

    public void setTextSize(float textSize) {
        if (this.textSize == textSize) {
            return;
        }
        this.textSize = textSize;
        this.paint.setTextSize(textSize);
        invalidate();
    }

    public void setThumbColor(int color) {
        // Unlike the size setters, this does not invalidate, so the new color appears on the next
        // redraw. setTrackBarColor behaves the same way.
        this.thumbInfo.color = color;
    }

    public void setThumbHeight(float thumbHeight) {
        this.thumbHeight = thumbHeight;
        invalidate();
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public void setThumbOffsetY(float offsetY) {
        // Clamps to the range 0 through paddingTop + trackHeight - thumbHeight - paddingBottom,
        // truncated to int. With padding 20/20, track 560 and thumb 60, the top is 500: an offset
        // of 700 becomes 500, and -5 becomes 0.
        int max = (int) Math.max(0.0f, Math.min((float) ((int) (((((float) DefaultFastScrollBar.this.getPaddingTop()) + DefaultFastScrollBar.this.trackHeight) - DefaultFastScrollBar.this.thumbHeight) - ((float) DefaultFastScrollBar.this.getPaddingBottom()))), offsetY));
        this.thumbInfo.offsetY = max;
        // The bounds span the full width and extend half a thumb height above and below the thumb.
        this.thumbInfo.bounds.set(0.0f, ((float) max) - (DefaultFastScrollBar.this.thumbHeight / 2.0f), (float) DefaultFastScrollBar.this.getWidth(), ((float) this.thumbInfo.offsetY) + DefaultFastScrollBar.this.thumbHeight + (DefaultFastScrollBar.this.thumbHeight / 2.0f));
        invalidate();
    }

    public void setThumbRound(float thumbRound) {
        this.thumbRound = thumbRound;
        invalidate();
    }

    public void setThumbWidth(float thumbWidth) {
        this.thumbWidth = thumbWidth;
        invalidate();
    }

    public void setTrackBarColor(int trackBarColor) {
        this.trackBarColor = trackBarColor;
    }

    @Override // com.miui.home.launcher.BaseRecyclerViewScrollBar
    public void setUp(BaseRecyclerView baseRecyclerView) {
        this.recyclerView = baseRecyclerView;
    }

    /**
     * offsetY is the thumb top in pixels below the top padding. color is the thumb fill used by
     * onDraw.
     */
    final class ThumbInfo {
        int color;
        RectF bounds = new RectF();
        int offsetY;
    }
}
