/*
 * Draws a row of dots centered in the view from the workspace's screen count and current index,
 * with an optional new-feature dot after them and the caret in the band above. Each state change
 * only invalidates, and onDraw reads the state afresh.
 */
package com.miui.home.launcher.pageindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.Workspace;

/**
 * One dot per home screen, the current one filled; the caret above it shows how far the drawer is
 * pulled.
 */
public class PageIndicator extends View {
    private Workspace workspace;
    private CaretDrawable caretDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** A dot at the end tells of a new feature not seen yet. */
    private boolean newFeatureVisible;
    private final float radius;
    private final float gap;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes in dp converted to pixels: at density 2 the radius is 6 px and the gap 16 px.
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
        refresh(false);
    }

    public CaretDrawable getCaretDrawable() {
        if (caretDrawable == null) {
            caretDrawable = new CaretDrawable();
            // Created on first request. The callback lets its invalidateSelf redraw this view, and
            // onDraw skips the caret until it exists.
            caretDrawable.setCallback(this);
        }
        return caretDrawable;
    }

    public void setVisible(boolean newFeatureVisible) {
        this.newFeatureVisible = newFeatureVisible;
        invalidate();
    }

    /** The screens or the current one changed; visible also shows the indicator again. */
    public void refresh(boolean visible) {
        if (visible) {
            setAlpha(1f);
            setVisibility(VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = workspace == null ? 0 : workspace.getScreenCount();
        int current = workspace == null ? 0 : workspace.getCurrentScreenIndex();
        int color = ThemeUtils.isDarkMode() ? 0xFF000000 : 0xFFFFFFFF;
        // Total width of the dots: with 3 screens, radius 6 and gap 16 it is 3*12 + 2*16 = 68, and
        // x starts at the first dot's center.
        float width = count * radius * 2 + Math.max(count - 1, 0) * gap;
        float x = (getWidth() - width) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Other dots keep the color's RGB with alpha 0x66. The color is black in dark mode and
            // white otherwise.
            paint.setColor(i == current ? color : (color & 0x00FFFFFF) | 0x66000000);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
        if (newFeatureVisible) {
            paint.setColor(0xFFFF3B30);
            canvas.drawCircle(x, y, radius, paint);
        }
        if (caretDrawable != null) {
            caretDrawable.setBounds(0, 0, getWidth(), (int) (y - radius));
            caretDrawable.draw(canvas);
        }
    }
}
