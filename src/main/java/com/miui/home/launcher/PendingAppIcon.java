/*
 * An image view that draws a progress overlay on top of its own image. Each drawable it is given
 * is also kept as a bitmap. Every draw scales the canvas so that bitmap's size covers the view,
 * then passes the bitmap and the current progress to the renderer. Progress can be set through
 * setProgress or written directly, as the update listener does, and only shows on the next draw.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.miui.home.launcher.util.LauncherUtils2;

public class PendingAppIcon extends AppCompatImageView {
    private Bitmap bitmap;
    public ValueAnimator animator;
    public int progress;

    public PendingAppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(1000);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Bitmap b = this.bitmap;
        if (b != null) {
            canvas.save();
            // The scale maps bitmap pixels onto the view, so the renderer can work in bitmap
            // coordinates. For example, a 96x96 bitmap in a 144x144 view gives a factor of 1.5 on
            // each axis.
            canvas.scale(((float) getWidth()) / ((float) b.getWidth()), ((float) getHeight()) / ((float) b.getHeight()));
            PendingIconRenderer.drawProgress(canvas, b, this.progress);
            canvas.restore();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // If the conversion yields null, draw skips the overlay and shows only the plain image.
        bitmap = LauncherUtils2.drawableToBitmap(drawable);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The change is not drawn at once; a redraw is scheduled for the next animation frame.
        postInvalidateOnAnimation();
    }
}
