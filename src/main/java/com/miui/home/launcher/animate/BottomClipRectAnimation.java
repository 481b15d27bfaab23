package com.miui.home.launcher.animate;

import android.graphics.Rect;

import com.miui.home.launcher.util.CircularRevealOutline;

public final class BottomClipRectAnimation extends CircularRevealOutline {
    private final int offset;

    public BottomClipRectAnimation(Rect target, float endRadius, int offset) {
        super(target, endRadius);
        this.outlineRect.set(target);
        this.offset = offset;
    }

    @Override
    public final void applyProgress(float progress) {
        // Moves the bottom edge from (top + offset) at progress 0 to the full bottom at progress 1
        this.outlineRect.top = 0;
        int clipHeight = this.startRect.height() - this.offset;
        // With startRect top 0, bottom 200 and offset 40, progress 0.5 gives bottom 200 - 0.5 *
        // 160 = 120.
        this.outlineRect.bottom = (int) (((float) this.startRect.bottom) - ((1.0f - progress) * clipHeight));
    }
}
