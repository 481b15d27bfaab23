/*
 * A centred single-line text tab that switches between two colours on selection and reports the
 * extent of its measured text, so an indicator can match the text rather than the whole tab.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter.PositionData;

/**
 * A tab title: its text takes the selected colour when its page is selected, the normal colour
 * otherwise.
 */
public class SimplePagerTitleView extends TextView implements PositionData {
    protected int normalColor;
    protected int selectedColor;

    public SimplePagerTitleView(Context context) {
        this(context, null);
    }

    public SimplePagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The content-bound arithmetic below assumes centred, single-line text.
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected() {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected() {
        setTextColor(normalColor);
    }

    /**
     * Scrolling has no visual effect here; the colour changes only on selection.
     */
    @Override
    public void onEnter(float enterPercent) {
    }

    @Override
    public void onLeave(float leavePercent) {
    }

    private Rect textBounds() {
        Rect bounds = new Rect();
        String text = getText().toString();
        getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    @Override
    public int getContentLeft() {
        // Left and right add getLeft so they share the strip's coordinates: a tab at 200, 120
        // wide, with text 60 wide gives 200 + 60 − 30 = 230 and 290.
        return getLeft() + getWidth() / 2 - textBounds().width() / 2;
    }

    @Override
    public int getContentRight() {
        return getLeft() + getWidth() / 2 + textBounds().width() / 2;
    }

    @Override
    public int getContentTop() {
        // Top and bottom are measured from the view's own top.
        return getHeight() / 2 - textBounds().height() / 2;
    }

    @Override
    public int getContentBottom() {
        return getHeight() / 2 + textBounds().height() / 2;
    }
}
