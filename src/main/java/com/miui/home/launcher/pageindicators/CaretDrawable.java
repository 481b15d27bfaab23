/*
 * Draws a two-segment stroke across its bounds whose middle rises and whose ends sink as
 * caretProgress grows. The setters store the value and request a redraw.
 */
package com.miui.home.launcher.pageindicators;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The caret under the workspace's page indicator that points at the app drawer: a flat line at
 * progress 0 that bends into an upward chevron as the progress (animated as "caretProgress")
 * grows towards 1.
 */
public class CaretDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Kept within -1 to 1; negative values flip the shape into a downward V.
     */
    private float caretProgress;

    public CaretDrawable() {
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4f);
    }

    public float getCaretProgress() {
        return caretProgress;
    }

    public void setCaretProgress(float progress) {
        // Clamped, so 1.4 becomes 1 and -3 becomes -1.
        caretProgress = Math.max(-1f, Math.min(1f, progress));
        invalidateSelf();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float halfHeight = bounds.height() / 2f;
        // The ends sit bend below the center and the middle bend above it. With a height of 20 and
        // progress 0.5, halfHeight is 10 and bend is 5, so the ends are 5 px below center and the
        // tip 5 px above.
        float bend = halfHeight * caretProgress;
        path.reset();
        path.moveTo(bounds.left, bounds.centerY() + bend);
        path.lineTo(bounds.centerX(), bounds.centerY() - bend);
        path.lineTo(bounds.right, bounds.centerY() + bend);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
