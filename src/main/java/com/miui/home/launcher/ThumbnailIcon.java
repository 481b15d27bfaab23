/*
 * Icon view that tints itself with a mask colour while pressed. drawableStateChanged tracks the
 * pressed state and invalidates only when it flips, and draw paints the mask over the icon's own
 * pixels with SRC_ATOP, so transparent areas stay clear. The mask colour is loaded in
 * onFinishInflate.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.StateSet;

import com.miui.home.R;
import com.miui.launcher.views.IconView;

public class ThumbnailIcon extends IconView {
    private int maskColor;
    /**
     * Package-visible switch; when false, a press draws no mask.
     */
    boolean maskEnabled = true;
    private boolean pressed = false;

    public ThumbnailIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailIcon(Context context) {
        super(context);
    }

    public ThumbnailIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        if (this.maskEnabled && this.pressed) {
            canvas.drawColor(this.maskColor, PorterDuff.Mode.SRC_ATOP);
        }
        canvas.restore();
    }

    @Override
    protected void drawableStateChanged() {
        boolean p = StateSet.stateSetMatches(PRESSED_STATE_SET, getDrawableState());
        if (this.pressed != p) {
            this.pressed = p;
            invalidate();
        }
        super.drawableStateChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.maskColor = getResources().getColor(R.color.folder_foreground_mask);
    }
}
