package com.miui.home.launcher.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;

import com.miui.home.R;

/** Cuts icons to the system's adaptive icon shape. */
public final class AdaptiveIconHelper {
    /** The least margin around an icon, as a fraction of its size. */
    private static final float MIN_PADDING = 0.010416667f;
    private static AdaptiveIconHelper sInstance;
    private final Context context;

    private AdaptiveIconHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdaptiveIconHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdaptiveIconHelper(context);
        }
        return sInstance;
    }

    /**
     * The scale that keeps the least margin around an icon with these empty margins (fractions of
     * its size): an icon that is already inset that far keeps its size.
     */
    public static float getScaleFromPadding(RectF padding) {
        float inset = Math.min(Math.min(padding.left, padding.right), Math.min(padding.top, padding.bottom));
        return (1 - 2 * MIN_PADDING) / (1 - 2 * Math.min(Math.max(inset, 0), MIN_PADDING));
    }

    /** A copy of the bitmap with what lies outside the icon shape cleared. */
    public Bitmap applyMask(Bitmap bitmap) {
        AdaptiveIconDrawable shape = (AdaptiveIconDrawable) context.getDrawable(R.drawable.adaptive_icon_drawable_wrapper).mutate();
        shape.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawPath(shape.getIconMask(), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
