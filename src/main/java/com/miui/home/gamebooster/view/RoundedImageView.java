/*
 * Clips an image to a rounded rectangle of the view's size, with cornerRadius as its corner
 * radius.
 */
package com.miui.home.gamebooster.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An image clipped to a rounded rectangle.
 */
public class RoundedImageView extends ImageView {
    /**
     * Starts at 0, so corners stay square until setCornerRadius is called.
     */
    private int cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the size each time the outline is asked for, so the rectangle follows
                // resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        // Asks the view to rebuild its outline, so the new radius takes effect.
        invalidateOutline();
    }
}
