/*
 * Builds the fast scroll bar for the all-apps list: a letter index bar or a default thumb bar,
 * chosen by ViewUtils.isLetterFastScrollBar each time createScrollBar runs. Colors, sizes and
 * paddings come from resources, and the minimum height comes from availableHeight, computed once
 * in the constructor. container, popupView and onSelectListener are set by callers; container and
 * popupView must be set before createScrollBar, which adds the bar to container and hands it
 * popupView. The preference listener reuses createScrollBar to swap bar types at runtime.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.launcher.BaseRecyclerViewScrollBar;
import com.miui.home.launcher.DefaultFastScrollBar;
import com.miui.home.launcher.LetterIndexBar;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeNotifier;
import com.miui.home.launcher.util.DensityUtils;
import com.miui.home.launcher.util.ViewUtils;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.home.settings.background.DrawerColorProvider;

final class AllAppsScrollBarFactory {
    private int availableHeight;
    ViewGroup container;
    private int navigatorHeight;
    BaseRecyclerViewScrollBar.OnSelectIndexItemListener onSelectListener;
    AllAppsRecyclerView recyclerView;
    private final Resources resources;
    PrefChangeNotifier prefListener;
    View popupView;

    AllAppsScrollBarFactory(AllAppsRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        Context context = recyclerView.getContext();
        this.resources = context.getResources();
        // Screen height minus the status bar, navigation bar and dp180; for example a 2000 px
        // screen with an 80 px status bar, a 120 px navigation bar and dp180 at 540 px leaves 1260
        // px.
        this.availableHeight = (int) (DensityUtils.getScreenHeight() - DensityUtils.getStatusBarHeight(context)
                - DensityUtils.getNavigationBarHeight(context) - this.resources.getDimension(R.dimen.dp180));
        this.navigatorHeight = (int) this.resources.getDimension(R.dimen.common_navigator_height);
    }

    final BaseRecyclerViewScrollBar createScrollBar() {
        Context context = this.recyclerView.getContext();
        boolean isAllAppsModeCategory = DefaultPrefManager.sInstance.isAllAppsModeCategory();
        BaseRecyclerViewScrollBar scrollBar;
        if (ViewUtils.isLetterFastScrollBar()) {
            LetterIndexBar letterIndexBar = new LetterIndexBar(context);
            scrollBar = letterIndexBar;
            // The text color comes from the drawer color provider for the light, highly
            // transparent drawer background, and from the fixed resource color otherwise.
            if (DrawerBackgroundUtils.isTransparencyHighInLightLauncher()) {
                letterIndexBar.setTextColor(DrawerColorProvider.sInstance.getScrollBarNormalTextColor());
            } else {
                letterIndexBar.setTextColor(ContextCompat.getColor(context, R.color.scrollbar_normal_color));
            }
            letterIndexBar.setTextSize(this.resources.getDimension(R.dimen.dp8_8));
            letterIndexBar.setThumbRound(this.resources.getDimension(R.dimen.dp5_5));
            letterIndexBar.setThumbWidth(this.resources.getDimension(R.dimen.dp11));
            letterIndexBar.setThumbColor(this.resources.getColor(R.color.letter_bar_high_light_blue));
            letterIndexBar.setTypeFace(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            int minHeight = this.availableHeight;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) this.resources.getDimension(R.dimen.dp18), ViewGroup.LayoutParams.MATCH_PARENT);
            // The letter bar always leaves room for the navigator, while the default bar does so
            // only in category mode.
            minHeight -= this.navigatorHeight;
            int paddingTop = (int) this.resources.getDimension(R.dimen.letter_scroll_bar_padding_top);
            int paddingBottom = (int) this.resources.getDimension(R.dimen.letter_scroll_bar_padding_bottom);
            letterIndexBar.setPadding(0, paddingTop, 0, paddingBottom);
            letterIndexBar.setTextAlpha(79);
            letterIndexBar.setMinimumHeight(minHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.container.addView(letterIndexBar, layoutParams);
        } else {
            int width = (int) this.resources.getDimension(R.dimen.dp18);
            int topMargin = (int) this.resources.getDimension(R.dimen.dp12);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            DefaultFastScrollBar defaultFastScrollBar = new DefaultFastScrollBar(context);
            defaultFastScrollBar.setTrackBarColor(this.resources.getColor(R.color.default_fast_scroll_bar_track_color));
            defaultFastScrollBar.setTextColor(this.resources.getColor(R.color.black));
            defaultFastScrollBar.setThumbHeight(this.resources.getDimension(R.dimen.dp64));
            defaultFastScrollBar.setThumbRound(this.resources.getDimension(R.dimen.dp5_5));
            defaultFastScrollBar.setThumbWidth(this.resources.getDimension(R.dimen.dp6_5));
            defaultFastScrollBar.setPopViewBottomOffset((int) this.resources.getDimension(R.dimen.dp8));
            defaultFastScrollBar.setThumbColor(this.resources.getColor(R.color.thumb_color_blue));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, topMargin, 0, 0);
            // The default bar's top margin is also taken off its minimum height, so its bottom
            // stays where it would be without the margin.
            int minHeight = this.availableHeight - topMargin;
            if (isAllAppsModeCategory) {
                minHeight -= this.navigatorHeight;
            }
            defaultFastScrollBar.setMinimumHeight(minHeight);
            // Left padding of the dp18 width minus the thumb width pushes the thumb to the bar's
            // right edge.
            defaultFastScrollBar.setPadding(width - defaultFastScrollBar.getThumbWidth(), 0, 0, 0);
            this.container.addView(defaultFastScrollBar, layoutParams);
            scrollBar = defaultFastScrollBar;
        }
        // Both kinds share the popup view and are bound to the recycler view; the caller installs
        // the returned bar with setScrollBar.
        scrollBar.setPopupView(this.popupView);
        scrollBar.setUp(this.recyclerView);
        return scrollBar;
    }
}
