/*
 * Animates a square outline rectangle around a fixed center, and reports that elevation is wanted.
 * The rectangle's half-side moves linearly from the start radius to the end radius as progress
 * goes from 0 to 1.
 */
package com.miui.home.launcher.util;

public final class CircularOutlineProvider extends ElevationOutlineProvider {
    private int centerX;
    private int centerY;
    private float endRadius;
    private float startRadius;

    public CircularOutlineProvider(int centerX, int centerY, float startRadius, float endRadius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }

    @Override
    public final void applyProgress(float progress) {
        // Linear blend: with startRadius 10, endRadius 50 and progress 0.25, radius is 0.75*10 +
        // 0.25*50 = 20, so the rect spans the center plus or minus 20, truncated to int.
        this.radius = ((1.0f - progress) * this.startRadius) + (this.endRadius * progress);
        this.outlineRect.left = (int) (((float) this.centerX) - this.radius);
        this.outlineRect.top = (int) (((float) this.centerY) - this.radius);
        this.outlineRect.right = (int) (((float) this.centerX) + this.radius);
        this.outlineRect.bottom = (int) (((float) this.centerY) + this.radius);
    }

    @Override
    public final boolean shouldUseElevation() {
        return true;
    }
}
