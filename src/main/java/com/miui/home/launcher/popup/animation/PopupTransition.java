/*
 * Animates a popup's reveal: applyProgress turns a progress from 0 to 1 into an outline rectangle
 * that grows from a pivot inside the given bounds. The inherited radius is capped so that short
 * outlines stay rounded. The same call can also scale one view with the progress. In full-height
 * mode it shifts another view so that a point near the anchored edge stays put while the outline
 * widens. All geometry is fixed at construction except the bounds Rect, which is kept by
 * reference.
 */
package com.miui.home.launcher.popup.animation;

import android.graphics.Rect;
import android.view.View;

import com.miui.home.launcher.util.ElevationOutlineProvider;

public final class PopupTransition extends ElevationOutlineProvider {
    private float anchorX;
    private float baseHeight;
    protected Rect bounds;
    private float cornerRadius;
    private float direction;
    private boolean fromLeft;
    private boolean fullHeight;
    private float offset;
    private int pivotX;
    private int pivotY;
    private View scaledView;
    private View translatedView;

    public PopupTransition(int pivotX, int pivotY, Rect bounds, View translatedView, int cornerRadius, View scaledView, boolean translateDown, boolean fromLeft, boolean fullHeight, float offset) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.bounds = bounds;
        this.cornerRadius = (float) cornerRadius;
        this.radius = this.cornerRadius;
        this.translatedView = translatedView;
        this.scaledView = scaledView;
        this.baseHeight = (float) bounds.height();
        // translateDown gives +0.5 and otherwise -0.5, so the vertical shift in applyProgress is
        // half the height lost, applied downward or upward.
        this.direction = translateDown ? 0.5f : -0.5f;
        this.fullHeight = fullHeight;
        this.fromLeft = fromLeft;
        // Screen x of a point that is offset pixels in from the left or right edge of the bounds;
        // e.g. fromLeft with bounds.left 100 and offset 24 gives 124.
        this.anchorX = fromLeft ? ((float) bounds.left) + offset : ((float) bounds.right) - offset;
        this.offset = offset;
    }

    // Grows the outline from the pivot point inside the bounds as progress goes from 0 to 1.
    @Override
    public final void applyProgress(float progress) {
        // This is the reach needed to cover the bounds from the pivot in the worse direction. For
        // example, width 200 and pivotX 50 give max(50, 150) = 150, so at progress 0.5 the outline
        // spans 50 ± 75, clamped to the bounds.
        int maxX = Math.max(this.pivotX, this.bounds.width() - this.pivotX);
        int maxY = Math.max(this.pivotY, this.bounds.height() - this.pivotY);
        maxX = (int) (((float) maxX) * progress);
        maxY = (int) (((float) maxY) * progress);
        this.outlineRect.left = Math.max(this.bounds.left, this.pivotX - maxX);
        this.outlineRect.top = this.fullHeight ? this.bounds.top : Math.max(this.bounds.top, this.pivotY - maxY);
        this.outlineRect.right = Math.min(this.bounds.right, this.pivotX + maxX);
        this.outlineRect.bottom = this.fullHeight ? this.bounds.bottom : Math.min(this.bounds.bottom, this.pivotY + maxY);
        // Caps the corner radius at half the outline height, so a thin outline early in the
        // animation becomes a pill instead of being over-rounded.
        this.radius = Math.min(this.cornerRadius, this.outlineRect.height() / 2);
        if (this.scaledView != null) {
            this.scaledView.setScaleX(progress);
            this.scaledView.setScaleY(progress);
        }
        if (this.fullHeight) {
            float height = this.outlineRect.height();
            this.translatedView.setTranslationY(this.direction * (this.baseHeight - height));
            // Moves translatedView so that the point offset in from the anchored edge stays at
            // anchorX. visibleOffset never exceeds the outline width; e.g. width 10 with offset 24
            // uses 10.
            float visibleOffset = Math.min(this.outlineRect.width(), this.offset);
            float edgeX = this.fromLeft ? this.outlineRect.left + visibleOffset : this.outlineRect.right - visibleOffset;
            this.translatedView.setTranslationX(this.anchorX - edgeX);
        }
    }

    @Override
    public final boolean shouldUseElevation() {
        return false;
    }
}
