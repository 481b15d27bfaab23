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
        // The reveal grows from the centre of startRect; its radius is progress times the largest
        // distance from that centre to the rect's edges. With a 200 by 100 rect and progress 0.5,
        // r is 50. The outline is then clamped to startRect.
        centerX = startRect.centerX();
        centerY = startRect.centerY();
        int r = (int) (progress * Math.max(
                Math.max(centerX - startRect.left, startRect.right - centerX),
                Math.max(centerY - startRect.top, startRect.bottom - centerY)));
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
