/*
 * Produces a blurred, alpha-only shadow bitmap of a BubbleTextView's icon at the view's current
 * scale. The single lazily created instance holds blur filters sized from dimension resources, a
 * reusable Canvas, and a cache of ALPHA_8 bitmaps keyed by packed width and height. createShadow
 * draws the icon's alpha into a cached bitmap, then draws that through the click-shadow blur into
 * a larger bitmap padded by the blur radius on every side. Nothing here locks the singleton, the
 * canvas or the cache.
 */
package com.miui.home.launcher.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.miui.home.R;
import com.miui.home.launcher.BubbleTextView;

public final class ShadowGenerator {
    private static ShadowGenerator sInstance;
    private final BlurMaskFilter mClickShadowBlur;
    /**
     * Keys are (width << 16) | height, which stay distinct while the height is below 65536.
     */
    public final SparseArray<Bitmap> mBitmapCache = new SparseArray<>(4);
    private final Paint mShadowPaint = new Paint(3);
    private final BlurMaskFilter mNormalBlur;
    private final BlurMaskFilter mOuterBlur;
    private final BlurMaskFilter mThinOuterBlur;

    private final Paint mEraserPaint = new Paint(3);
    private final float mClickShadowRadius;
    private final Paint mPaint = new Paint(3);

    private final Canvas mCanvas = new Canvas();

    /**
     * Blur radii come from dimension resources: a medium radius for the outer and normal filters,
     * a thin radius, and a click-shadow radius that also sets the padding in createShadow.
     */
    private ShadowGenerator(Context context) {
        Resources r = context.getResources();
        float dim = r.getDimension(R.dimen.blur_size_medium_outline);
        this.mOuterBlur = new BlurMaskFilter(dim, BlurMaskFilter.Blur.OUTER);
        this.mNormalBlur = new BlurMaskFilter(dim, BlurMaskFilter.Blur.NORMAL);
        this.mThinOuterBlur = new BlurMaskFilter(r.getDimension(R.dimen.blur_size_thin_outline), BlurMaskFilter.Blur.OUTER);
        this.mClickShadowRadius = r.getDimension(R.dimen.blur_size_click_shadow);
        this.mClickShadowBlur = new BlurMaskFilter(this.mClickShadowRadius, BlurMaskFilter.Blur.NORMAL);
        this.mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public static ShadowGenerator getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context rather than the caller's context.
            sInstance = new ShadowGenerator(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns null when there is no icon or the scaled size is not positive. Example: 100×100
     * bounds at scale 1.2 give a 120×120 alpha bitmap; with a click radius of 8, the shadow is
     * 136×136 with the icon drawn at offset (8, 8).
     */
    public final Bitmap createShadow(BubbleTextView textView) {
        Drawable drawable = textView.getIcon();
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        float scaleX = textView.getScaleX();
        float scaleY = textView.getScaleY();
        Rect bounds = drawable.getBounds();
        int scaledWidth = (int) (((float) bounds.width()) * scaleX);
        int scaledHeight = (int) (((float) bounds.height()) * scaleY);
        if (scaledHeight <= 0 || scaledWidth <= 0) {
            return null;
        }
        // Cache key packs width and height into one int
        int key = (scaledWidth << 16) | scaledHeight;
        bitmap = this.mBitmapCache.get(key);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ALPHA_8);
            this.mCanvas.setBitmap(bitmap);
            this.mBitmapCache.put(key, bitmap);
        } else {
            // A cached bitmap is cleared to transparent before reuse, so earlier content does not
            // bleed into the new shadow.
            this.mCanvas.setBitmap(bitmap);
            this.mCanvas.drawColor(-16777216, PorterDuff.Mode.CLEAR);
        }
        int saveCount = this.mCanvas.save();
        // Scaling and then translating by the bounds' top-left puts the icon at the bitmap's
        // origin whatever its bounds offset.
        this.mCanvas.scale(scaleX, scaleY);
        this.mCanvas.translate((float) (-bounds.left), (float) (-bounds.top));
        drawable.draw(this.mCanvas);
        this.mCanvas.restoreToCount(saveCount);
        this.mCanvas.setBitmap(null);
        this.mShadowPaint.setMaskFilter(this.mClickShadowBlur);
        // Padding by the radius on each side leaves room for the blur to spread without being cut
        // off at the edges.
        int shadowWidth = ((int) (this.mClickShadowRadius * 2.0f)) + scaledWidth;
        int shadowHeight = ((int) (this.mClickShadowRadius * 2.0f)) + scaledHeight;
        key = (shadowWidth << 16) | shadowHeight;
        Bitmap clickShadow = this.mBitmapCache.get(key);
        if (clickShadow == null) {
            clickShadow = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ALPHA_8);
            this.mCanvas.setBitmap(clickShadow);
        } else {
            this.mBitmapCache.put(key, null);
            this.mCanvas.setBitmap(clickShadow);
            this.mCanvas.drawColor(-16777216, PorterDuff.Mode.CLEAR);
        }
        // Offsetting by the radius centers the icon inside the padded bitmap, and the blur comes
        // from the paint's mask filter.
        this.mCanvas.drawBitmap(bitmap, this.mClickShadowRadius, this.mClickShadowRadius, this.mShadowPaint);
        this.mCanvas.setBitmap(null);
        return clickShadow;
    }
}
