/*
 * Draws a vertical index bar of evenly spaced labels and turns touches on it into index selections
 * for a listener, with a highlighted thumb and a popup that follow the finger. The view must be
 * measured before it handles touches, because onMeasure sets availableHeight and itemHeight, which
 * are then used for mapping touch Y to an index and for drawing. A touch sets touchY and
 * selectedIndex, reports the label on down and move, and on up snaps the thumb to the middle of
 * that slot and moves the popup with resetState. The popup then hides at once, or after a delay if
 * the touch was very short. Drawing runs two passes, first every label at textAlpha, then the
 * labels inside the thumb rect in the thumb color. setUp and setPopupView must be called before
 * touches that reach the hide paths, since those use recyclerView and popupView without a null
 * check.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.R;

import java.util.Arrays;

public class LetterIndexBar extends BaseRecyclerViewScrollBar {
    /**
     * Copy of the last adjusted touch Y; starts at -1 until the first touch.
     */
    private float anchorY;
    private int textAlpha;
    private int thumbColor;
    private float thumbWidth;
    private PorterDuffXfermode xfermode;
    private RectF touchArea;

    private View popupView;
    private Runnable hideRunnable;
    /**
     * False while a delayed hide is pending; hideRunnable sets it back to true when it runs.
     */
    private boolean hideReady;
    /**
     * Once set, every later touch event sets detached, which isThumbPressed reports until
     * cancelHide clears it.
     */
    private boolean detachThumbOnFastScroll;
    private long touchDownTime;

    /**
     * Index into items of the touched slot, or -1 after up, cancel or a down outside touchArea.
     */
    private int selectedIndex;
    /**
     * Height of one label slot: availableHeight divided by the number of items, set in onMeasure.
     */
    private float itemHeight;
    private float availableHeight;
    private float maxTextWidth;
    private BaseRecyclerViewScrollBar.OnSelectIndexItemListener selectListener;
    private boolean popupShown;
    private float touchY;
    private boolean detached;
    private BaseRecyclerView recyclerView;
    private boolean pressed;
    private boolean active;
    private DisplayMetrics displayMetrics;
    private int textColor;
    private float textSize;
    private float thumbHeight;
    private float thumbRound;
    private String[] items;
    private Paint textPaint;
    private ThumbState thumb;

    /**
     * Default labels; setIndexItems replaces them with a copy of the caller's array.
     */
    private static final String[] indexItems = new String[]{"", "#", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public LetterIndexBar(Context context) {
        this(context, null);
    }

    public LetterIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.pressed = false;
        this.active = false;
        hideReady = true;
        // Posted with a 2000 ms delay after a short tap; it marks the hide as done, hides the
        // popup and lets the recycler view prepare for scrolling.
        hideRunnable = new Runnable() {
            @Override
            public final void run() {
                LetterIndexBar.this.hideReady = true;
                LetterIndexBar.this.onHide();
                LetterIndexBar.this.recyclerView.onPrepareScroll();
            }
        };
        this.anchorY = -1.0f;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.touchArea = new RectF();
        // Attribute indices map as 0 thumb color, 1 text color, 2 text size, 3 thumb height, 4
        // thumb corner radius and 5 thumb width; each falls back to the default given when unset.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LetterIndexBar);
        this.textColor = array.getColor(1, ContextCompat.getColor(getContext(), R.color.scrollbar_normal_color));
        this.thumbColor = array.getColor(0, -1);
        this.textSize = array.getDimension(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, this.displayMetrics));
        // The dp defaults are cut to whole pixels before use; thumbHeight is later overwritten by
        // onMeasure with the slot height.
        this.thumbHeight = array.getDimension(3, (float) ((int) dpToPx(45)));
        this.thumbRound = array.getDimension(4, (float) ((int) dpToPx(4)));
        this.thumbWidth = array.getDimension(5, (float) ((int) dpToPx(8)));
        array.recycle();
        this.items = indexItems;
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // SRC_ATOP makes the second, thumb-colored letter pass paint only over pixels already
        // drawn on the canvas.
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        this.thumb = new ThumbState();
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, this.displayMetrics);
    }

    private void drawLetters(Canvas canvas, RectF rect) {
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        for (int i = 0; i < this.items.length; i++) {
            // Baseline is the slot top cut to an int plus half of (itemHeight - top - bottom),
            // which centres the glyphs; with itemHeight 40, top -30 and bottom 8 the baseline sits
            // 31 px below the slot top.
            float textY = ((float) ((int) (getPaddingTop() + ((float) i) * this.itemHeight))) + ((this.itemHeight - fontMetrics.top) - fontMetrics.bottom) / 2.0f;
            float textX = (float) (getWidth() / 2);
            // Only letters inside the given rect are drawn when a rect is passed
            if (rect == null || rect.top < textY && rect.bottom >= textY) {
                canvas.drawText(this.items[i], textX, textY, this.textPaint);
            }
        }
        // Clears any transfer mode so later drawing with this paint is unaffected.
        this.textPaint.setXfermode(null);
    }

    private void animatePopup(boolean show) {
        if (this.popupView == null) {
            return;
        }
        // Animates only on a real change; cancelling first lets a reversed fade start from the
        // current alpha, taking 200 ms to show and 150 ms to hide.
        if (this.popupShown != show) {
            this.popupShown = show;
            this.popupView.animate().cancel();
            this.popupView.animate().alpha(show ? 1.0f : 0.0f).setDuration(show ? 200 : 150).start();
        }
    }

    @Override
    public final void cancelHide() {
        this.detached = false;
        this.thumb.offset = 0;
    }

    @Override
    public final boolean isDragging() {
        return this.active;
    }

    @Override
    public final boolean isThumbPressed() {
        return this.detached;
    }

    @Override
    public final void resetState() {
        if (this.popupView == null) {
            return;
        }
        // Bottom edge of the popup measured from this bar's padded top, both views' tops being in
        // parent coordinates.
        int popupBottom = this.popupView.getTop() + this.popupView.getHeight() - getTop() - getPaddingTop();
        float popupOffset = popupBottom;
        int maxTranslation = (int) (this.availableHeight - popupOffset - this.itemHeight / 2.0f);
        // Keeps the popup next to the touch point without leaving the bar
        float translationY = Math.max(0.0f, Math.min(this.touchY - popupOffset, maxTranslation));
        this.popupView.setTranslationY(translationY);
    }

    @Override
    public final void onHide() {
        animatePopup(false);
        this.popupView.setVisibility(View.GONE);
        this.popupShown = false;
    }

    @Override
    public float getLastTouchY() {
        // Returned truncated to a whole pixel.
        return (float) ((int) this.touchY);
    }

    @Override
    public int getThumbHeight() {
        return (int) this.thumbHeight;
    }

    @Override
    public int getThumbOffsetY() {
        return this.thumb.offset;
    }

    @Override
    public final void refresh() {
        animatePopup(true);
        this.popupView.setVisibility(View.VISIBLE);
        this.popupShown = true;
    }

    @Override
    public final void release() {
        this.selectListener = null;
    }

    @Override
    public final void updateLayout() {
        // If a delayed hide is still pending, it is cancelled and the hide runs now.
        if (!this.hideReady) {
            removeCallbacks(this.hideRunnable);
            onHide();
            this.recyclerView.onPrepareScroll();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.textPaint.setColor(this.textColor);
        canvas.save();
        // textAlpha starts at 0 and is changed only by setTextAlpha; it applies to the full label
        // pass.
        this.textPaint.setAlpha(this.textAlpha);
        drawLetters(canvas, null);
        canvas.restore();
        // The thumb pass always draws at full opacity.
        this.textPaint.setAlpha(255);
        this.textPaint.setColor(this.thumb.color);
        this.textPaint.setXfermode(this.xfermode);
        drawLetters(canvas, this.thumb.rect);
        this.textPaint.setXfermode(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int minHeight = getMinimumHeight();
        // When the given height is under the minimum height, the previous slot sizes stay in
        // effect.
        if (minHeight != 0 && height < minHeight) {
            return;
        }
        this.availableHeight = (float) ((height - getPaddingTop()) - getPaddingBottom());
        // With height 1140, padding 10 top and bottom and the 28 default items, each slot is 1120
        // / 28 = 40 px.
        this.itemHeight = this.availableHeight / ((float) this.items.length);
        for (String item : this.items) {
            // maxTextWidth only ever grows, across measures and item changes.
            this.maxTextWidth = Math.max(this.maxTextWidth, this.textPaint.measureText(item));
        }
        this.touchArea.set(0.0f, 0.0f, (float) width, (float) height);
        // The thumb always covers exactly one slot, overriding the attribute and setThumbHeight
        // value.
        this.thumbHeight = this.itemHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no items there is nothing to select, and itemHeight would come from a division by
        // zero.
        if (this.items.length == 0) {
            return super.onTouchEvent(ev);
        }
        float y = ev.getY();
        float x = ev.getX();
        if (this.detachThumbOnFastScroll) {
            this.detached = true;
        }
        // Touch Y is taken relative to the padded top and never below 0.
        this.touchY = Math.max(0.0f, y - ((float) getPaddingTop()));
        int i = 0;
        this.anchorY = this.touchY;
        if (this.anchorY > 0.0f) {
            // With itemHeight 40 and touchY 130, floor(3.25) gives index 3, "B" in the default
            // list; a touch below the last slot is clamped to the last index.
            i = (int) Math.floor((double) (this.anchorY / this.itemHeight));
            if (i >= this.items.length) {
                i = this.items.length - 1;
            }
        }
        this.selectedIndex = i;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // touchArea covers the whole measured view, so any down inside its bounds is
                // accepted.
                if (this.touchArea.contains(x, y)) {
                    // A pending delayed hide is cancelled so the popup stays up during the new
                    // touch.
                    if (!this.hideReady) {
                        removeCallbacks(this.hideRunnable);
                        this.recyclerView.onPrepareScroll();
                    }
                    // Stops the parent from taking over the gesture once the finger drags.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    this.pressed = true;
                    if (this.selectListener != null) {
                        this.selectListener.onSelectIndex(this.items[this.selectedIndex]);
                    }
                    this.touchDownTime = System.currentTimeMillis();
                    this.active = true;
                    return true;
                }
                // Returning false on down means the view gets no more events of this gesture.
                this.selectedIndex = -1;
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.selectedIndex = -1;
                this.pressed = false;
                this.active = false;
                if (this.selectListener != null) {
                    this.selectListener.onSelectEnd();
                }
                // A short tap keeps the popup shown for a while before hiding it
                if (System.currentTimeMillis() - this.touchDownTime < 80) {
                    this.hideReady = false;
                    postDelayed(this.hideRunnable, 2000);
                } else {
                    onHide();
                    this.recyclerView.onPrepareScroll();
                }
                if (this.items.length != 0) {
                    // Snap the thumb to the middle of the touched item
                    this.touchY = (float) ((int) Math.max(0.0d, ((double) this.itemHeight) * Math.floor((double) (this.touchY / this.itemHeight))));
                    this.touchY += this.itemHeight / 2.0f;
                    setThumbOffsetY(this.touchY);
                    resetState();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reports only when the gesture began inside the bar, and may report the same
                // label on every move.
                if (this.pressed && this.selectListener != null) {
                    this.selectListener.onSelectIndex(this.items[this.selectedIndex]);
                }
                this.active = true;
                return true;
            default:
                // Other actions are consumed only while a drag is active.
                return this.active;
        }
    }

    @Override
    public void setDetachThumbOnFastScroll() {
        this.detachThumbOnFastScroll = true;
    }

    public void setIndexItems(String... strArr) {
        // Copies the array so later changes by the caller don't affect the bar, and relayout
        // recomputes the slot sizes.
        this.items = Arrays.copyOf(strArr, strArr.length);
        requestLayout();
    }

    @Override
    public void setOnSelectIndexItemListener(BaseRecyclerViewScrollBar.OnSelectIndexItemListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void setPopupView(View view) {
        this.popupView = view;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.textPaint.setColor(textColor);
        invalidate();
    }

    public void setTextSize(float textSize) {
        // Skips the redraw when the size is unchanged.
        if (this.textSize != textSize) {
            this.textSize = textSize;
            this.textPaint.setTextSize(textSize);
            invalidate();
        }
    }

    public void setThumbColor(int color) {
        this.thumb.color = color;
    }

    public void setThumbHeight(float thumbHeight) {
        this.thumbHeight = thumbHeight;
        invalidate();
    }

    @Override
    public void setThumbOffsetY(float offsetY) {
        ThumbState thumbState = this.thumb;
        // The offset is clamped to [0, paddingTop + availableHeight - thumbHeight -
        // paddingBottom]; with padding 10 each, availableHeight 1120 and thumbHeight 40 the upper
        // limit is 1080.
        thumbState.offset = (int) Math.max(0.0f, Math.min((float) ((int) (((float) getPaddingTop()) + this.availableHeight - this.thumbHeight - ((float) getPaddingBottom()))), offsetY));
        float offset = (float) (getPaddingTop() + thumbState.offset);
        // The rect adds the top padding, so offset 140 gives a thumb spanning 150 to 190, which
        // bounds the second letter pass.
        thumbState.rect.set(0.0f, offset, (float) getWidth(), this.thumbHeight + offset);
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

    public void setTypeFace(Typeface typeface) {
        this.textPaint.setTypeface(typeface);
        invalidate();
    }

    @Override
    public void setUp(BaseRecyclerView baseRecyclerView) {
        this.recyclerView = baseRecyclerView;
    }

    /**
     * Thumb data: offset from the padded top, color for the highlighted letters, and the rect that
     * clips them.
     */
    final class ThumbState {
        int offset;
        int color;
        RectF rect = new RectF();
    }
}
