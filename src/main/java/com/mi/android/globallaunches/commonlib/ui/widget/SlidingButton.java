/*
 * Draws a switch itself in onDraw instead of using a button drawable. The measured size is the
 * fixed track size plus padding, and the slider circle is placed from sliderOffset. setChecked and
 * setSliderOffset both store the offset and invalidate, so the next draw reflects the change. The
 * track colour follows the checked state, and the track alpha follows the enabled state.
 */
package com.mi.android.globallaunches.commonlib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a track with a round slider that sits left when off and right when on. A
 * click toggles it; the slider offset is 0 when off and the track's free width when on.
 */
public class SlidingButton extends CompoundButton {
    /**
     * Track colour when checked; onDraw overrides its alpha from the enabled state.
     */
    private static final int TRACK_ON = 0xFF0D84FF;
    private static final int TRACK_OFF = 0xFFB8B8B8;
    private static final int SLIDER = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Pixel sizes fixed at construction from 48 by 28 dp. At density 2 they give 96 by 56 px, so
     * maxOffset is 40.
     */
    private final int trackWidth;
    private final int trackHeight;
    private int sliderOffset;

    public SlidingButton(Context context) {
        this(context, null);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        trackWidth = Math.round(48 * density);
        trackHeight = Math.round(28 * density);
        // Set again here because a setChecked made during the superclass constructor ran before
        // the track sizes were known.
        sliderOffset = isChecked() ? maxOffset() : 0;
        setClickable(true);
        setFocusable(true);
        // Removing the background and the button drawable leaves onDraw as the only painter.
        setBackground(null);
        setButtonDrawable(null);
    }

    private int maxOffset() {
        return trackWidth - trackHeight;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        sliderOffset = checked ? maxOffset() : 0;
        invalidate();
    }

    public int getSliderOffset() {
        return sliderOffset;
    }

    /**
     * Moves the slider, clamped to the track; it does not change the checked state.
     */
    public void setSliderOffset(int offset) {
        // With maxOffset 40, an offset of 55 becomes 40 and -5 becomes 0.
        sliderOffset = Math.max(0, Math.min(maxOffset(), offset));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for track size plus padding. resolveSize lets an exact or at-most spec from the
        // parent win.
        setMeasuredDimension(resolveSize(trackWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(trackHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        // The track is centred vertically but starts at the left padding, so extra width is left
        // empty on the right.
        float top = (getHeight() - trackHeight) / 2f;
        float radius = trackHeight / 2f;
        paint.setColor(isChecked() ? TRACK_ON : TRACK_OFF);
        // Set after setColor, because setColor replaces the alpha too.
        paint.setAlpha(isEnabled() ? 255 : 110);
        rect.set(left, top, left + trackWidth, top + trackHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The slider colour is opaque, so the slider stays fully drawn even when the button is
        // disabled.
        paint.setColor(SLIDER);
        // With a track height of 56 px, the radius is 28 and the inset 7, which gives a circle of
        // radius 21.
        float inset = trackHeight / 8f;
        // At the maximum offset the centre sits at left + trackWidth - radius, so the circle ends
        // flush with the track's right end.
        canvas.drawCircle(left + sliderOffset + radius, top + radius, radius - inset, paint);
    }
}
