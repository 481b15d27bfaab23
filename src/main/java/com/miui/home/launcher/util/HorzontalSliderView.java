/*
 * Draws a foreground image that the user drags sideways over a background image, and that springs
 * back when released. onMeasure sizes the view and the background to twice the foreground's width
 * and to the foreground's height. onLayout shifts the foreground right by a fraction of its width
 * and derives the drag range from that shift. onTouchEvent turns finger movement into a clamped
 * translation through moveForeground, and touchDownX is -1 except during a drag that began on the
 * foreground.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.R;

import java.util.HashSet;
import java.util.Iterator;

public class HorzontalSliderView extends FrameLayout {
    private ImageView foregroundView;
    private int foregroundWidth;
    private ImageView backgroundView;
    /**
     * Fraction of the foreground's width by which onLayout shifts it; a change takes effect at the
     * next layout.
     */
    private float sliderFgInitOffsetXPercent = 0.0f;
    private int lastTranslationX = -1;
    private int minTranslationX = -1;
    private int maxTranslationX = -1;
    private int touchDownX = -1;
    private HashSet<Object> listeners = new HashSet<>();

    public HorzontalSliderView(Context context) {
        this(context, null);
    }

    public HorzontalSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorzontalSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void moveForeground(int moveX, boolean forceNotify) {
        // Clamps to the range set in onLayout; before the first layout both bounds are -1, so
        // every move lands on -1.
        moveX = Math.min(Math.max(this.minTranslationX, moveX), this.maxTranslationX);
        foregroundView.setTranslationX(moveX);
        // Redraws only when the offset actually changed, unless a release forces it.
        if (moveX != this.lastTranslationX || forceNotify) {
            invalidate();
            if (listeners != null) {
                for (Object listener : listeners) {
                }
            }
        }
        this.lastTranslationX = moveX;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Clipping is turned off here and on the slider itself, so the shifted or translated
            // foreground is still drawn past the slider's or the parent's bounds.
            parent.setClipChildren(false);
            parent.setClipToPadding(false);
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        setClipChildren(false);
        setClipToPadding(false);
        foregroundView = (ImageView) findViewById(R.id.foreground);
        // Usually 0 this early because no layout has happened yet; onMeasure replaces it with the
        // measured width before onLayout uses it.
        foregroundWidth = foregroundView.getWidth();
        backgroundView = (ImageView) findViewById(R.id.background);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a 100 px foreground with a fraction of 0.1 in a 200 px slider, left edge at 0,
        // gives an offsetX of 10, a drag range of -10 to 90, and a foreground laid out from 10 to
        // 110.
        int offsetX = (int) (((float) foregroundWidth) * sliderFgInitOffsetXPercent);
        minTranslationX = -offsetX;
        maxTranslationX = (getWidth() - foregroundWidth) - (foregroundView.getLeft() + offsetX);
        foregroundView.layout(foregroundView.getLeft() + offsetX, foregroundView.getTop(), offsetX + foregroundView.getRight(), foregroundView.getBottom());
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        foregroundWidth = foregroundView.getMeasuredWidth();
        // The slider is always twice the foreground's width, whatever the parent's measure spec
        // allows.
        int width = foregroundWidth * 2;
        int height = foregroundView.getMeasuredHeight();
        backgroundView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        Iterator it;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The hit test uses the laid-out left edge, not the current translation; once the
                // foreground springs back, the two agree.
                boolean isTouchForeground = touchX >= foregroundView.getLeft() &&
                        touchX <= foregroundView.getLeft() + foregroundView.getWidth();
                if(isTouchForeground){
                    this.touchDownX = touchX;
                    it = this.listeners.iterator();
                    while (it.hasNext()) {
                        it.next();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(this.touchDownX >= 0){
                    // Release or cancel snaps the foreground back to offset 0 and forces a redraw.
                    moveForeground(0,true);
                    this.touchDownX = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(this.touchDownX >= 0){
                    moveForeground(touchX - this.touchDownX,false);
                }
                break;
        }
        // Returns true for every event, so the slider keeps the whole gesture even when the touch
        // began off the foreground.
        return true;
    }

    public void setSliderFgInitOffsetXPercent(float sliderFgInitOffsetXPercent) {
        this.sliderFgInitOffsetXPercent = sliderFgInitOffsetXPercent;
    }
}
