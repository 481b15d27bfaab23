package com.miui.home.launcher.hotseat;

import android.content.Context;
import android.view.View;

/** Measures a hotseat cell for the profile's icon size: the icon and its padding, no label. */
public class HotseatView extends View {
    private final int iconSize;

    public HotseatView(Context context, int iconSize) {
        super(context);
        this.iconSize = iconSize;
    }

    public int getCellHeight() {
        return iconSize + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(iconSize, widthMeasureSpec), resolveSize(getCellHeight(), heightMeasureSpec));
    }
}
