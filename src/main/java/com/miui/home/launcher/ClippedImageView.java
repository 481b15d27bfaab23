/*
 * Image view that passes a touch on to normal handling only inside a strip set by a styled
 * dimension. A positive width keeps a strip from the left edge, a negative one keeps a strip from
 * the right edge, and zero keeps the whole view.
 */
package com.miui.home.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.miui.home.R;

@SuppressLint("AppCompatCustomView")
public class ClippedImageView extends ImageView {
    private final int clipWidth;

    public ClippedImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ClippedImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ClippedImageView, defStyle, 0);
        // Index 0 of the styleable is the clip width, and it stays 0 when the attribute is absent.
        this.clipWidth = obtainStyledAttributes.getDimensionPixelSize(0, 0);
        obtainStyledAttributes.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int i = this.clipWidth;
        // With width 100 and clipWidth 30, touches need x < 30. With clipWidth -20, they need x >=
        // 80. Touches outside the strip return false without reaching super.
        return ((i == 0 || i <= 0 || motionEvent.getX() < i) && (i >= 0 || motionEvent.getX() >= ((float) (getWidth() + i)))) && super.onTouchEvent(motionEvent);
    }
}
