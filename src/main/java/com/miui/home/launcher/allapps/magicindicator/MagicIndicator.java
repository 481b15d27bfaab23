/*
 * Hosts at most one CommonNavigator as its only child, stretched to fill the whole frame; swapping
 * in a new navigator removes the old one's views first.
 */
package com.miui.home.launcher.allapps.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * The drawer's category tab strip: it holds one navigator, which the pager's listener drives.
 */
public class MagicIndicator extends FrameLayout {
    public CommonNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        // Setting the same navigator again does nothing, so its views are not torn down and added
        // back.
        if (this.navigator == navigator) {
            return;
        }
        removeAllViews();
        this.navigator = navigator;
        // A null navigator leaves the frame empty.
        if (navigator != null) {
            addView(navigator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
