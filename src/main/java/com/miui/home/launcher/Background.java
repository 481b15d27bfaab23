/*
 * Draws the dim layer and the long-press ripple behind the home screens. Dimming shows while
 * editing or dimmed is true; the edit-mode setters invalidate, while a write to dimmed shows only
 * at the next redraw. The ripple drawable is sized to the view in onSizeChanged and redrawn on
 * each tick of rippleAnimator.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.launcher.animate.SpreadCircle;

/**
 * Behind the screens: dims the wallpaper in edit mode and under the uninstall dialog, and plays
 * the ripple that grows from the point of the long press that opens edit mode.
 */
public class Background extends FrameLayout implements ThemeUtils.DarkModeListener {
    public final SpreadCircle rippleView = new SpreadCircle();
    public final ValueAnimator rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
    public int primaryCircleColor;
    public int secondaryCircleColor;
    public int touchX;
    public int touchY;
    /** Set under the uninstall dialog. */
    public boolean dimmed;
    private boolean editing;
    private final int dimColor;

    public Background(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this neither the dim nor the ripple would
        // draw.
        setWillNotDraw(false);
        primaryCircleColor = getResources().getColor(R.color.background_ripple_primary);
        secondaryCircleColor = getResources().getColor(R.color.background_ripple_secondary);
        dimColor = getResources().getColor(R.color.background_dim);
        rippleView.setCallback(this);
        rippleView.setDuraton(400);
        rippleView.setMinRadius(0f);
        rippleAnimator.setDuration(400);
        rippleAnimator.addUpdateListener(animation -> invalidate());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rippleView.setBounds(0, 0, w, h);
        // The diagonal is the farthest any point can be from a touch inside the view, so a ripple
        // of this radius covers it from any start, e.g. 1080x2340 gives about 2577.
        rippleView.setMaxRadius((float) Math.hypot(w, h));
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The ripple has this view as its callback, so its own invalidations are accepted only
        // because it is named here.
        return who == rippleView || super.verifyDrawable(who);
    }

    public void setEnterEditingMode() {
        editing = true;
        invalidate();
    }

    public void setExitEditingMode() {
        editing = false;
        invalidate();
    }

    public boolean isEditing() {
        return editing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editing || dimmed) {
            canvas.drawColor(dimColor);
        }
        rippleView.draw(canvas);
    }

    @Override
    public void applyTheme() {
        invalidate();
    }
}
