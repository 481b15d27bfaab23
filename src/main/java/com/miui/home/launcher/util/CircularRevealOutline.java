package com.miui.home.launcher.util;

import android.graphics.Rect;

public class CircularRevealOutline extends ElevationOutlineProvider {
    protected Rect startRect;
    private float maxRadius;
    private int centerX = 0;
    private int centerY = 0;

    /**
     * The corner radius stays at maxRadius until the first applyProgress call.
     */
    public CircularRevealOutline(Rect startRect, float maxRadius) {
        this.startRect = startRect;
        this.maxRadius = maxRadius;
        this.radius = maxRadius;
    }

    @Override
    public void applyProgress(float progress) {
        // The reveal radius is progress times the larger horizontal distance from centerX to the
        // rect's edges. With centerX 0, width 200 and progress 0.5, r is 100. The outline is then
        // clamped to startRect.
        int r = (int) (progress * Math.max(centerX, (startRect.width() - centerX)));
        outlineRect.left = Math.max(startRect.left, centerX - r);
        outlineRect.top = Math.max(startRect.top, centerY - r);
        outlineRect.right = Math.min(startRect.right, centerX + r);
        outlineRect.bottom = Math.min(startRect.bottom, centerY + r);
        // Caps the corner radius at half the outline height, so a short outline turns into a pill
        // but never exceeds maxRadius.
        radius = Math.min(maxRadius, (outlineRect.height() / 2));
    }

    @Override
    public final boolean shouldUseElevation() {
        return false;
    }
}
