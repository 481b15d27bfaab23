/*
 * Pager title that fades its text color between normalColor and selectedColor while scrolling
 * enters or leaves it, and does nothing on selection changes.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.launcher.util.ViewUtils;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    public ColorTransitionPagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDeselected() {
    }

    @Override
    public final void onEnter(float enterPercent) {
        // The two colors are passed in the reverse order from onLeave, so entering and leaving
        // blend the same pair of colors in opposite directions by the given fraction.
        this.setTextColor(ViewUtils.blendColor(enterPercent, this.normalColor, this.selectedColor));
    }

    @Override
    public final void onLeave(float leavePercent) {
        this.setTextColor(ViewUtils.blendColor(leavePercent, this.selectedColor, this.normalColor));
    }

    @Override
    public final void onSelected() {
    }
}
