/*
 * Draws one rounded bar along the bottom edge whose two ends are interpolated between the current
 * title's bounds and the next title's as the navigator relays pager scrolls. The title bounds come
 * from the position list the navigator hands over, and the setters only change how later scrolls
 * and draws come out.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter.NavigatorCallback;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.model.PositionDataItem;

import java.util.List;

/**
 * A line under the selected tab title that slides to the next title while the pager scrolls.
 * Mode 0: the line spans the title less xOffset on each side; mode 1: it spans the title's text.
 */
public class LinePagerIndicator extends View implements NavigatorCallback {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<PositionDataItem> positions;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private int mode;
    private float xOffset;
    private float roundRadius;
    /**
     * Three density-independent pixels converted to device pixels, e.g. 8.25 at density 2.75.
     */
    private final float lineHeight;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = context.getResources().getDisplayMetrics().density * 3;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColors(Integer... colors) {
        // Only the first colour is used; an empty call keeps the current paint colour.
        if (colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setStartInterpolator(Interpolator interpolator) {
        this.startInterpolator = interpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        this.endInterpolator = interpolator;
    }

    @Override
    public void setPositionDataList(List<PositionDataItem> list) {
        this.positions = list;
    }

    @Override
    public void onPageScrolled(int position, float offset) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        // Both indexes are clamped to the last item, so on the last page current and next are the
        // same item and the line stays still.
        PositionDataItem current = positions.get(Math.min(position, positions.size() - 1));
        PositionDataItem next = positions.get(Math.min(position + 1, positions.size() - 1));
        float fromLeft = left(current);
        float fromRight = right(current);
        float toLeft = left(next);
        float toRight = right(next);
        // Separate interpolators let the two ends move at different paces. Mode 0, xOffset 10,
        // titles spanning 0–100 and 100–260, offset 0.5, linear: left = 10 + (110 − 10) × 0.5 =
        // 60, right = 90 + (250 − 90) × 0.5 = 170.
        lineRect.left = fromLeft + (toLeft - fromLeft) * startInterpolator.getInterpolation(offset);
        lineRect.right = fromRight + (toRight - fromRight) * endInterpolator.getInterpolation(offset);
        lineRect.top = getHeight() - lineHeight;
        lineRect.bottom = getHeight();
        invalidate();
    }

    private float left(PositionDataItem item) {
        // Any mode other than 0 uses the content bounds.
        return mode == 0 ? item.left + xOffset : item.contentLeft;
    }

    private float right(PositionDataItem item) {
        return mode == 0 ? item.right - xOffset : item.contentRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first scroll lineRect is all zero, so nothing visible is drawn.
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
