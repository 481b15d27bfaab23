/*
 * Draws a round guide marker: a translucent disc in the guide blue that spans the bounds' width,
 * with a smaller white disc at its center. Alpha set on the drawable scales both paints from their
 * base values, and drawing is skipped once the inner paint's alpha reaches 0.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.miui.home.R;

public class HideAppsGuideDrawable extends Drawable {

    private static final int ALPHA_OUTSIDE_PAINT = 155;

    private static final int ALPHA_INSIDE_PAINT = 255;

    private Paint mInsidePaint = new Paint();

    private Paint mOutsidePaint = new Paint();

    public HideAppsGuideDrawable(Context context) {
        mOutsidePaint.setColor(context.getResources().getColor(R.color.guide_view_blue));
        mOutsidePaint.setAntiAlias(true);
        mOutsidePaint.setAlpha(ALPHA_OUTSIDE_PAINT);

        mInsidePaint.setColor(Color.WHITE);
        mInsidePaint.setAntiAlias(true);
        mInsidePaint.setAlpha(ALPHA_INSIDE_PAINT);
    }

    @Override
    public void draw(Canvas canvas) {
        if (Float.compare(mInsidePaint.getAlpha(), 0.0f) == 0) {
            return;
        }
        // Only the width sets the size, and integer division truncates. A width of 101 gives an
        // outer radius of 50 and an inner radius of 20, both centered at (50, 50) in canvas
        // coordinates.
        int diameter = getBounds().width();
        float radius = diameter / 2;
        canvas.drawCircle(radius, radius, radius, mOutsidePaint);

        float innerCenter = diameter / 5;
        canvas.drawCircle(radius, radius, innerCenter, mInsidePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Scales each base alpha by alpha/255. For example, 128 gives 128 for the inner disc and
        // 128*155/255 = 77 for the outer one.
        mInsidePaint.setAlpha(alpha * ALPHA_INSIDE_PAINT / 0xFF);
        mOutsidePaint.setAlpha(alpha * ALPHA_OUTSIDE_PAINT / 0xFF);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
