/*
 * Two-layer drawable whose foreground is centred inside one grid cell over a background. The
 * layers get ids 0 and 1, so changeToggleInfo can swap the foreground by id.
 */
package com.miui.home.launcher;


import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ToggleDrawable extends LayerDrawable {
    private static final int BACKGROUND_LAYER_ID = 0;
    private static final int FOREGROUND_LAYER_ID = 1;

    public ToggleDrawable(Drawable backgound, Drawable foreground) {
        super(getArray(backgound, foreground));
        setId(0, 0);
        setId(1, 1);
        if (foreground != null) {
            // Each inset is half the leftover space: a cell width of 120 and an icon width of 96
            // give 12 px per side, and a larger icon gives negative insets.
            int paddingHorizontal = (GridUtils.getCellWidth() - foreground.getIntrinsicWidth()) / 2;
            int paddingVertical = (GridUtils.getCellHeight() - foreground.getIntrinsicHeight()) / 2;
            setLayerInset(1, paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        }
    }

    private static Drawable[] getArray(Drawable backgound, Drawable foreground) {
        return new Drawable[]{backgound, foreground};
    }

    public void changeToggleInfo(Drawable foreground) {
        setDrawableByLayerId(1, foreground);
        invalidateSelf();
    }
}
