package com.miui.home.launcher.util;

public final class CircularOutlineProvider extends ElevationOutlineProvider {
    private int centerX;
    private int centerY;
    private float endRadius;
    private float startRadius;

    public CircularOutlineProvider(int i, int i2, float f, float f2) {
        this.centerX = i;
        this.centerY = i2;
        this.startRadius = f;
        this.endRadius = f2;
    }

    @Override
    public final void applyProgress(float f) {
        this.radius = ((1.0f - f) * this.startRadius) + (this.endRadius * f);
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
