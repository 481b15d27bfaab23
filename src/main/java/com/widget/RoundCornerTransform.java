/*
 * A Glide transformation that can first resize a bitmap to a fixed size, then draws it into a new
 * bitmap shaped as a rectangle with rounded corners. The corner radius is fixed at construction.
 * The outWidth and outHeight Glide passes to transform are not used.
 */
package com.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public final class RoundCornerTransform extends BitmapTransformation {
    private float radius = 0f;
    private int width, height;

    /**
     * The radius is 6 dp converted to pixels with the system display density: at density 2.0 it is
     * 12 px.
     */
    public RoundCornerTransform(int width, int height) {
        int pixels = 6;
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        this.radius = pixels * metrics.density;
        this.width = width;
        this.height = height;
    }

    @Override public final Bitmap transform(BitmapPool pool, Bitmap toBeTransformed,
            int outWidth, int outHeight) {
        if (toBeTransformed == null) {
            return null;
        }
        // Runs only when both sizes are non-zero, and scales each axis on its own, so the aspect
        // ratio can change: a 200x100 source with a 100x100 target gets scales 0.5 and 1.0.
        if (height != 0 && width != 0) {
            final int sourceWidth = toBeTransformed.getWidth();
            final int sourceHeight = toBeTransformed.getHeight();
            final int finalWidth = width;
            final int finalHeight = height;
            Matrix m = new Matrix();
            float wScale = finalWidth / (float) sourceWidth;
            float hScale = finalHeight / (float) sourceHeight;
            m.postScale(wScale, hScale);
            toBeTransformed = Bitmap.createBitmap(toBeTransformed, 0, 0, sourceWidth, sourceHeight, m, true);
        }
        // The output uses ARGB_4444, two bytes per pixel against four for ARGB_8888, with coarser
        // colour; a pooled bitmap is reused when the pool supplies one.
        Bitmap result = pool.get(toBeTransformed.getWidth(), toBeTransformed.getHeight(), Bitmap.Config.ARGB_4444);
        if (result == null) {
            result = Bitmap.createBitmap(toBeTransformed.getWidth(), toBeTransformed.getHeight(), Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP shaders paint the source pixels only inside the rounded rectangle, so the corners
        // outside it are not drawn from the source.
        paint.setShader(new BitmapShader(toBeTransformed, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, toBeTransformed.getWidth(), toBeTransformed.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
