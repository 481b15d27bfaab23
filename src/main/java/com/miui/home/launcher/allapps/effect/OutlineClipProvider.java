/*
 * Clips a view to an outline built from clipRect, rounded by cornerRadius until expandToScreen
 * switches to a plain full-screen rectangle. The constructor installs this object as the view's
 * outline provider and turns on clipping. Callers change clipRect or cornerRadius and then call
 * refresh so that the outline is rebuilt and the view redrawn.
 */
package com.miui.home.launcher.allapps.effect;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.mi.android.globallaunches.commonlib.util.DisplayUtils;

public final class OutlineClipProvider extends ViewOutlineProvider {
    private final int screenWidth;
    private final int screenHeight;
    public Rect clipRect = new Rect();
    public float clipWidth;
    public float clipHeight;
    public final int offsetX;
    public final int offsetY;
    public float cornerRadius;
    private View view;
    private boolean fullRect;

    public OutlineClipProvider(View view, int startOffsetX, int startOffsetY, int width, int height) {
        this.view = view;
        this.view.setOutlineProvider(this);
        this.view.setClipToOutline(true);
        clipWidth = width;
        clipHeight = height;
        offsetX = startOffsetX;
        offsetY = startOffsetY;
        // The screen size is read once here, so expandToScreen uses the size at construction time.
        screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();
    }

    public final void refresh() {
        view.invalidateOutline();
        view.invalidate();
    }

    public final void expandToScreen() {
        // fullRect is never reset, so after this call getOutline always returns a plain rectangle.
        fullRect = true;
        clipRect.left = 0;
        clipRect.top = 0;
        clipRect.right = screenWidth;
        clipRect.bottom = screenHeight;
        refresh();
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        if (fullRect) {
            outline.setRect(clipRect);
        } else {
            outline.setRoundRect(clipRect, cornerRadius);
        }
    }
}
