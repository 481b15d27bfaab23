/*
 * Wraps a bitmap as a drawable with filtering switched on, so icons drawn at another size come out
 * smooth.
 */
package com.miui.home.launcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** An icon bitmap drawn filtered. */
public class FastBitmapDrawable extends BitmapDrawable {
    public FastBitmapDrawable(Bitmap bitmap) {
        // Resources.getSystem() needs no Context, so the drawable takes its density from the
        // system display metrics.
        super(Resources.getSystem(), bitmap);
        setFilterBitmap(true);
    }
}
