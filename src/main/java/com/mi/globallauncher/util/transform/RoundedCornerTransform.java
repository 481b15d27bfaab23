/*
 * Picasso transformation that clips an image to a rounded rectangle and returns a new bitmap of
 * the same size.
 */
package com.mi.globallauncher.util.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.mi.globallauncher.util.DensityUtils;
import com.squareup.picasso.Transformation;

public final class RoundedCornerTransform implements Transformation {
    @Override
    public final Bitmap transform(Bitmap icon) {
        Bitmap output;

        int width = icon.getWidth();
        int height = icon.getHeight();

        int radius = DensityUtils.dpToPx(12.0f);

        int longerSide = Math.max(width, height);
        output = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, width, height);
        RectF rf = new RectF(rect);
        // Paints the mask with corner radius a quarter of the longer side, using integer division:
        // a 100x60 icon gets 25 px corners.
        canvas.drawRoundRect(rf, longerSide / 4, longerSide / 4, paint);

        // draw the source only where the rounded mask was painted
        Paint iconPaint = new Paint();
        // SRC_IN keeps the icon's pixels only where the mask has alpha, so the corners stay
        // transparent in the ARGB_8888 output.
        iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(icon, 0, 0, iconPaint);

        // Picasso expects the input to be recycled when a different bitmap is returned.
        icon.recycle();
        return output;
    }

    @Override
    public final String key() {
        // Picasso adds this key to its cache key; it is the same for every instance.
        return "RoundTransform";
    }
}
