/*
 * Draws a bitmap as a two-layer shadow: a faint copy at the origin and a stronger copy shifted
 * down by highShift. Its interpolator gives a short rise, a hold, then a linear fade.
 */
package com.miui.home.launcher;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewDebug;

import com.miui.home.R;

public class ClickShadowView extends View {
    // Quick rise, short hold, then linear fade out
    public static final TimeInterpolator interpolator = new TimeInterpolator() {
        @Override
        public final float getInterpolation(float input) {
            // Rises linearly over the first 5%, holds at 1 until 30%, then falls to 0 at the end.
            // For example, 0.025 gives 0.5 and 0.65 gives 0.35/0.7 = 0.5.
            if (input < 0.05f) {
                return input / 0.05f;
            }
            if (input < 0.3f) {
                return 1.0f;
            }
            return (1.0f - input) / 0.7f;
        }
    };
    private Bitmap bitmap;
    private final Paint paint = new Paint(2);
    @ViewDebug.ExportedProperty(category = "launcher")
    private final float blurSize;
    @ViewDebug.ExportedProperty(category = "launcher")
    private final float highShift;

    public ClickShadowView(Context context) {
        super(context);
        this.paint.setColor(-65536);
        this.blurSize = getResources().getDimension(R.dimen.blur_size_click_shadow);
        this.highShift = getResources().getDimension(R.dimen.click_shadow_high_shift);
    }

    public final boolean setBitmap(Bitmap b) {
        // Returns false and skips the redraw when the same bitmap is passed again.
        if (b == this.bitmap) {
            return false;
        }
        this.bitmap = b;
        invalidate();
        return true;
    }

    public int getExtraSize() {
        // Three blur widths, truncated; a blurSize of 4.5 gives 13.
        return (int) (this.blurSize * 3.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bitmap != null) {
            // The lower layer is drawn at alpha 30 and the shifted layer at 60, so the shadow is
            // darker below.
            this.paint.setAlpha(30);
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.paint);
            this.paint.setAlpha(60);
            canvas.drawBitmap(this.bitmap, 0.0f, this.highShift, this.paint);
        }
    }
}
