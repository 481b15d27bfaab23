/*
 * Draws a horizontal stepped selector: one text label per item along the top, a track with a tick
 * at each step below, and a round thumb marking the selected step. onMeasure derives all track
 * geometry (ends, step spacing, vertical centre) from the measured width and paddings, and onDraw,
 * snapToStep, positionToIndex and onTouchEvent all read those fields, so positions are meaningful
 * only after a measure pass. Dragging the thumb moves it freely and reports each move to the
 * listener; lifting snaps it to the nearest step, animates it there and reports the final index.
 * Under right-to-left layout, indices are mirrored so selectedIndex stays in left-to-right drawing
 * order.
 */
package com.miui.home.settings.customize.selector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.miui.home.R;
import com.miui.home.launcher.util.DensityUtils;
import com.miui.home.launcher.util.LauncherUtils2;

public class SeekBarSelector extends View {
    private Paint paint;
    private String[] itemContent;

    private int itemCount;

    /**
     * Index of the highlighted step in left-to-right drawing order; indices from attributes and
     * setSelectedIndex are mirrored into this order under right-to-left layout.
     */
    private int selectedIndex;
    /**
     * Starting index from attributes, clamped and mirrored in the constructor; getConfigBuilder
     * reports this rather than the current selection.
     */
    private int defaultIndex;

    private int selectedColor;
    private int unselectedColor;

    private int textSize;
    private int textPadding;

    private int mode;

    /**
     * radius of thumb
     */
    private int thumbRadius;

    private int thumbColor;

    private boolean showShadow;
    private int shadowColor;

    private int trackColor;
    private int trackWidth;
    /**
     * Horizontal pixel position of the thumb centre; it can lie between steps while dragging or
     * animating.
     */
    private float thumbPosition;
    /**
     * Track ends, length, step spacing and vertical centre are all recomputed in onMeasure.
     */
    private float trackStart;
    private float trackEnd;
    private float trackLength;
    private float trackY;
    /**
     * X of the last ACTION_DOWN, used to detect a horizontal drift of more than 100 px that turns
     * the gesture into a drag.
     */
    float downX;
    private float stepWidth;
    private int edgePadding;
    /**
     * Both touch flags are cleared only when the snap animation ends or is cancelled, and while
     * either is set onTouchEvent consumes events.
     */
    boolean isThumbPressed;
    boolean isInsideBounds;

    private OnProgressChangedListener listener;

    private ConfigBuilder configBuilder;

    /**
     * Disabled-state colours come from fixed resources, not from attributes, and replace the
     * normal colours in onDraw when the view is disabled.
     */
    private int disabledItemColor;
    private int disabledSelectedColor;
    private int disabledThumbColor;
    private int disabledShadowColor;
    private int disabledTrackColor;

    /**
     * Scratch rectangle reused by onMeasure and onDraw to hold measured text bounds.
     */
    private Rect textBounds;

    public SeekBarSelector(Context context) {
        this(context, null);
    }

    public SeekBarSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekBarSelector, defStyleAttr, 0);
        // Each value falls back to the given default when its attribute is absent from the XML or
        // style.
        itemCount = ta.getInteger(3, 3);
        defaultIndex = ta.getInteger(4, 1);
        selectedIndex = defaultIndex;
        selectedColor = ta.getColor(1, ContextCompat.getColor(context, R.color.blue_A1));
        unselectedColor = ta.getColor(0, ContextCompat.getColor(context, R.color.alpha70black));
        textSize = ta.getDimensionPixelSize(6, DensityUtils.getDefaultTextSize());
        textPadding = ta.getDimensionPixelSize(7, DensityUtils.dpToPx(12.0F));
        mode = ta.getInteger(5, 1);
        thumbRadius = ta.getDimensionPixelSize(9, DensityUtils.dpToPx(12.0F));
        thumbColor = ta.getColor(8, ContextCompat.getColor(context, R.color.white));
        showShadow = ta.getBoolean(11, false);
        shadowColor = ta.getColor(10, ContextCompat.getColor(context, R.color.alpha10black));
        trackColor = ta.getColor(12, ContextCompat.getColor(context, R.color.seek_bar_selector_track));
        trackWidth = ta.getDimensionPixelSize(14, DensityUtils.dpToPx(1.0F));
        edgePadding = ta.getDimensionPixelSize(13, DensityUtils.dpToPx(20.0F));

        // Labels are loaded only for a positive resource id; otherwise itemContent stays null
        // until setItemContent.
        int itemContentId = ta.getResourceId(2, 0);
        if (itemContentId > 0) {
            itemContent = getResources().getStringArray(itemContentId);
        }
        ta.recycle();

        disabledItemColor = ContextCompat.getColor(context, R.color.selector_item_disabled);
        disabledSelectedColor = ContextCompat.getColor(context, R.color.selector_item_selected_disabled);
        disabledThumbColor = ContextCompat.getColor(context, R.color.selector_thumb_disabled);
        disabledShadowColor = ContextCompat.getColor(context, R.color.selector_thumb_shadow_disabled);
        disabledTrackColor = ContextCompat.getColor(context, R.color.selector_track_disabled);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
        textBounds = new Rect();

        // A negative count falls back to 3, and the default index is then clamped into
        // 0..itemCount-1.
        if (itemCount < 0) {
            itemCount = 3;
        }
        if (defaultIndex < 0) {
            defaultIndex = 0;
        } else if (defaultIndex >= itemCount) {
            defaultIndex = itemCount - 1;
        }
        // Mirrors the index for right-to-left layout, e.g. itemCount 3 and defaultIndex 0 becomes
        // 2, the rightmost step.
        if (LauncherUtils2.isRtl(getResources())) {
            defaultIndex = itemCount - defaultIndex - 1;
        }
        selectedIndex = defaultIndex;
    }

    /**
     * Returns the first step point within half a step of x, e.g. trackStart 60, stepWidth 200: x
     * 150 gives 60 and x 170 gives 260. A touch beside the track takes its nearer end.
     */
    private float snapToStep(float x) {
        x = Math.max(trackStart, Math.min(x, trackEnd));
        float step = 0f;
        // Scans steps from the left and stops at the first one within half a step of x.
        for (int i = 0; i <= itemCount; i++) {
            step = trackStart + i * stepWidth;
            // The step at or below x wins ties, so x exactly half a step past a point (160 in the
            // example above) snaps down to 60.
            if (step <= x && x - step <= stepWidth / 2 || step > x && step - x <= stepWidth / 2) {
                break;
            }
        }
        return step;
    }

    /**
     * Posted from onSizeChanged so the extra layout request is made after the current layout pass,
     * letting onMeasure recompute track geometry for the new size.
     */
    private void requestLayoutDeferred() {
        requestLayout();
    }

    /**
     * Each animation frame moves the thumb to the interpolated x and redraws.
     */
    private void onThumbAnimationUpdate(ValueAnimator animation) {
        thumbPosition = ((float) animation.getAnimatedValue());
        invalidate();
    }


    /**
     * Rounds the offset from trackStart to the nearest step count, ties going down like
     * snapToStep, e.g. trackStart 60, stepWidth 200, position 390: offset 330 gives 1 with
     * remainder 130 above 100, so 2.
     */
    private int positionToIndex(float position) {
        int step = ((int) ((position - trackStart) / stepWidth));
        if ((position - trackStart) % stepWidth <= stepWidth / 2) {
            return step;
        } else {
            return step + 1;
        }
    }

    private void animateThumbTo(final float position) {
        // Moves under 20 px are applied at once with no animation, which also leaves the touch
        // flags as they are.
        if (Math.abs(position - thumbPosition) < 20) {
            thumbPosition = position;
            invalidate();
            return;
        }

        // A 100 ms linear animation from the current x to the target; its end or cancel clears
        // both touch flags and redraws.
        AnimatorSet set = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofFloat(thumbPosition, position);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(SeekBarSelector.this::onThumbAnimationUpdate);
        set.setDuration(100L).playTogether(animator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                SeekBarSelector.this.isThumbPressed = false;
                SeekBarSelector.this.isInsideBounds = false;
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                SeekBarSelector.this.isThumbPressed = false;
                SeekBarSelector.this.isInsideBounds = false;
                invalidate();
            }
        });
        set.start();
    }

    public final String getItemText(int index) {
        // Out-of-range indices and a missing label array both give an empty string.
        if (index < 0 || itemContent == null || index >= itemContent.length) {
            return "";
        }
        // Under right-to-left layout the label is read mirrored, e.g. with 3 items index 0 returns
        // itemContent[2].
        if (LauncherUtils2.isRtl(getResources())) {
            return itemContent[itemCount - index - 1];
        }
        return itemContent[index];
    }

    public ConfigBuilder getConfigBuilder() {
        // One builder is created lazily and reused; every call overwrites its fields with the
        // current settings.
        if (configBuilder == null) {
            configBuilder = new ConfigBuilder(this);
        }

        configBuilder.itemCount = itemCount;
        // Copies defaultIndex, not the current selectedIndex.
        configBuilder.selectedIndex = defaultIndex;
        // The same array is shared, not copied, so changes to its elements show through both.
        configBuilder.itemContent = itemContent;
        configBuilder.selectedColor = selectedColor;
        configBuilder.unselectedColor = unselectedColor;
        configBuilder.textSize = textSize;
        configBuilder.textPadding = textPadding;
        configBuilder.mode = mode;
        configBuilder.thumbRadius = thumbRadius;
        configBuilder.thumbColor = thumbColor;
        configBuilder.showShadow = showShadow;
        configBuilder.shadowColor = shadowColor;
        configBuilder.trackColor = trackColor;
        configBuilder.trackWidth = trackWidth;
        configBuilder.edgePadding = edgePadding;

        return configBuilder;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Labels are drawn centred on each step x, since the paint aligns text to the centre, with
        // their baseline one text height below the top padding.
        float contentY = getPaddingTop();
        paint.setTextSize(textSize);
        for (int i = 0; i < itemCount; i++) {
            float x = trackStart + i * stepWidth;
            String content;
            // Under right-to-left layout the labels are read in reverse, matching the mirrored
            // selectedIndex.
            if (LauncherUtils2.isRtl(getResources())) {
                content = itemContent[itemCount - i - 1];
            } else {
                content = itemContent[i];
            }
            if (isEnabled()) {
                paint.setColor(i == selectedIndex ? selectedColor : unselectedColor);
            } else {
                paint.setColor(i == selectedIndex ? disabledSelectedColor : disabledItemColor);
            }
            paint.getTextBounds(content, 0, content.length(), textBounds);
            canvas.drawText(content, x, contentY + textBounds.height(), paint);
        }

        float y = trackY;
        paint.setColor(isEnabled() ? trackColor : disabledTrackColor);
        paint.setStrokeWidth(trackWidth);
        // The paint uses round caps set in the constructor, so the track ends extend past
        // trackStart and trackEnd by half the stroke width.
        canvas.drawLine(trackStart, y, trackEnd, y, paint);

        float stepY = trackY;
        paint.setColor(isEnabled() ? trackColor : disabledTrackColor);
        paint.setStrokeWidth(trackWidth);
        for (int i = 0; i < itemCount; i++) {
            float stepX = trackStart + i * stepWidth;
            // Each tick rises 10 px from the track line at a step position.
            canvas.drawLine(stepX, stepY - 10, stepX, stepY, paint);
        }

        float thumbY = trackY;
        // The shadow is a full-radius circle; the thumb is drawn 2 px smaller on top, leaving the
        // shadow visible as a 2 px ring.
        if (showShadow) {
            paint.setColor(isEnabled() ? shadowColor : disabledShadowColor);
            canvas.drawCircle(thumbPosition, thumbY, thumbRadius, paint);
        }
        paint.setColor(isEnabled() ? thumbColor : disabledThumbColor);
        canvas.drawCircle(thumbPosition, thumbY, thumbRadius - 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        String content;
        // Height is measured from the first label, or from a fixed sample string when there are no
        // labels.
        if (itemContent != null && itemContent.length > 0) {
            content = itemContent[0];
        } else {
            content = "XL";
        }

        paint.setTextSize(textSize);
        paint.getTextBounds(content, 0, content.length(), textBounds);

        // Minimum height stacks text height, text padding, the thumb diameter and vertical
        // paddings; the larger of this and the resolved suggested height is used.
        int minHeight = textBounds.height() + textPadding + thumbRadius * 2 + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                Math.max(resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec), minHeight));

        // Geometry example: width 400, no padding, edgePadding 60 gives track 60..340, length 280,
        // and with 3 items stepWidth 140.
        trackStart = getPaddingLeft() + edgePadding;
        trackEnd = getMeasuredWidth() - getPaddingRight() - edgePadding;
        trackLength = trackEnd - trackStart;
        stepWidth = trackLength * 1.0f / (itemCount - 1);

        // The track's vertical centre sits one thumb radius below the text and its padding, so the
        // thumb fits beneath the labels.
        trackY = getPaddingTop() + textBounds.height() + textPadding + thumbRadius;
        // The thumb is reset to the selected step on every measure, discarding any drag offset.
        thumbPosition = trackStart + selectedIndex * stepWidth;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only base View state passes through; the selection is not saved or restored here.
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(SeekBarSelector.this::requestLayoutDeferred);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false at once and ignores the gesture.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Stops parent views from intercepting the gesture until it ends.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The thumb counts as pressed when the touch falls inside the thumb circle centred
                // at (thumbPosition, trackY).
                isThumbPressed = isEnabled() && Math.pow(event.getX() - thumbPosition, 2)
                        + Math.pow(event.getY() - trackY, 2) <= Math.pow(thumbRadius, 2);
                // Inside-bounds allows a 100 px margin beyond each padded edge.
                isInsideBounds = isEnabled() &&
                        event.getX() >= getPaddingLeft() - 100 &&
                        event.getX() <= getMeasuredWidth() - getPaddingRight() + 100 &&
                        event.getY() >= getPaddingTop() - 100 &&
                        event.getY() <= getMeasuredHeight() - getPaddingBottom() + 100;
                downX = event.getX();
                // The thumb jumps to the nearest step under the touch, but the selected index is
                // not changed until move or release.
                thumbPosition = snapToStep(event.getX());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A horizontal drift over 100 px from the down point turns any gesture into a
                // thumb drag.
                if (Math.abs(event.getX() - downX) > 100) {
                    isInsideBounds = false;
                    isThumbPressed = true;
                }
                // While dragging, the thumb follows the finger clamped to the track, and the
                // listener gets the rounded index on every move event, even when it is unchanged.
                if (isThumbPressed) {
                    float x = event.getX();
                    if (x < trackStart) {
                        x = trackStart;
                    }
                    thumbPosition = x > trackEnd ? trackEnd : x;
                    invalidate();
                    selectedIndex = positionToIndex(thumbPosition);
                    if (listener != null) {
                        listener.onProgressChanged(getSelectedIndex());
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                getParent().requestDisallowInterceptTouchEvent(false);
                // Release or cancel snaps to the nearest step, commits its index and posts the
                // animation, then reports the final index.
                final float position = snapToStep(thumbPosition);
                selectedIndex = positionToIndex(position);
                post(() -> SeekBarSelector.this.animateThumbTo(position));
                if (listener != null) {
                    listener.onTrackingStopped(getSelectedIndex());
                }
                break;
            }
        }

        // Events are consumed while either flag is set; otherwise the base View decides.
        if (isThumbPressed || isInsideBounds) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setItemContent(String[] itemContent) {
        // Stores the array reference only; no relayout or redraw is requested.
        this.itemContent = itemContent;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Clamps into 0..itemCount-1, then mirrors under right-to-left layout, e.g. 0 with 3 items
        // becomes 2.
        if (selectedIndex < 0) {
            this.selectedIndex = 0;
        } else if (selectedIndex >= itemCount) {
            this.selectedIndex = itemCount - 1;
        } else {
            this.selectedIndex = selectedIndex;
        }
        if (LauncherUtils2.isRtl(getResources())) {
            this.selectedIndex = itemCount - this.selectedIndex - 1;
        }
        // The thumb moves at once without animation or listener calls; before the first measure
        // trackStart and stepWidth are 0, and onMeasure later resets the thumb from selectedIndex.
        thumbPosition = trackStart + stepWidth * this.selectedIndex;
        invalidate();
    }

    /**
     * Both callbacks receive getSelectedIndex, in left-to-right drawing order: onProgressChanged
     * on each move while dragging, onTrackingStopped on release or cancel.
     */
    public interface OnProgressChangedListener {
        /**
         * @param progress current progress
         */
        void onProgressChanged(int progress);

        /**
         * @param progress final progress
         */
        void onTrackingStopped(int progress);
    }
}
