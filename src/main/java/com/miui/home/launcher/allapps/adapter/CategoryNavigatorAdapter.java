/*
 * Supplies the category tab strip: one line indicator plus one title view for each entry in
 * categories. Indicator and title colors come from DrawerColorProvider when drawer transparency is
 * high in the light launcher, and from color resources otherwise. In that resource case the
 * unselected title color also depends on dark mode. Tapping a title forwards its index and
 * Category to categoryClickListener and records the click with the Sensors Data tracker.
 */
package com.miui.home.launcher.allapps.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter.NavigatorAdapter;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter.NavigatorCallback;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.adapter.TitleTransition;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.miui.home.launcher.allapps.model.CategoryVO;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.util.DensityUtils;
import com.miui.home.settings.background.DrawerColorProvider;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public final class CategoryNavigatorAdapter extends NavigatorAdapter {
    /**
     * Tab source list; getCount and getTitleView index it directly by tab position.
     */
    public List<CategoryVO> categories;
    /**
     * Category id that getTitleView labels with the all-categories string when the category has no
     * name of its own.
     */
    public static final Integer allCategoryId = -101;
    public CategoryClickListener categoryClickListener;
    private Context context;
    private Resources resources;

    public CategoryNavigatorAdapter(Context context) {
        this.context = context;
        categories = new ArrayList<>();
        resources = this.context.getResources();
    }

    @Override
    public final int getCount() {
        return categories.size();
    }

    @Override
    public final NavigatorCallback getIndicator(Context context) {
        // The indicator rounds its corners by 2dp and is offset 12dp horizontally. It starts with
        // an accelerating motion and ends with a decelerating one.
        LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
        linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
        linePagerIndicator.setRoundRadius(DensityUtils.dpToPx(2.0f));
        linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
        linePagerIndicator.setMode(0);
        linePagerIndicator.setXOffset(DensityUtils.dpToPx(12.0f));
        if (DrawerBackgroundUtils.isTransparencyHighInLightLauncher()) {
            linePagerIndicator.setColors(DrawerColorProvider.sInstance.getNavigatorSelectedColor(this.context));
        } else {
            linePagerIndicator.setColors(ContextCompat.getColor(this.context, R.color.category_page_title_view_select));
        }
        return linePagerIndicator;
    }

    @Override
    public final TitleTransition getTitleView(Context context, final int index) {
        // A new title view is inflated for every call; none is reused.
        final SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) LayoutInflater.from(context).inflate(R.layout.color_transition_pager_titleview, null);
        if (DrawerBackgroundUtils.isTransparencyHighInLightLauncher()) {
            simplePagerTitleView.setNormalColor(DrawerColorProvider.sInstance.getNavigatorNormalColor(this.context));
            simplePagerTitleView.setSelectedColor(DrawerColorProvider.sInstance.getNavigatorSelectedColor(this.context));
        } else {
            // Resource colors: white for unselected titles in dark mode, 70%-alpha black
            // otherwise. Both modes share the same selected color.
            if (SystemUtil.isLauncherInDarkMode()) {
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(this.context, R.color.white));
            } else {
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(this.context, R.color.alpha70black));
            }
            simplePagerTitleView.setSelectedColor(ContextCompat.getColor(this.context, R.color.category_page_title_view_select));
        }
        simplePagerTitleView.setTextSize(13.82f);
        final Category category = this.categories.get(index).getCategory();
        // Label order: the category's own name when not empty, then the all-categories string for
        // allCategoryId. Otherwise cateId is looked up in AppCategoryManager's resource list to
        // get a string resource.
        if (!TextUtils.isEmpty(category.cateName)) {
            simplePagerTitleView.setText(category.cateName);
        } else if (category.cateId == allCategoryId) {
            simplePagerTitleView.setText(this.resources.getString(R.string.app_category_all));
        } else {
            simplePagerTitleView.setText(this.resources.getString(AppCategoryManager.sInstance.getAppCategoryResourceList().get(category.cateId)));
        }
        // Each listener captures this tab's index and category, so a click reports them without
        // looking them up again.
        simplePagerTitleView.setOnClickListener(view -> CategoryNavigatorAdapter.this.onCategoryTabClicked(index, category, view));
        simplePagerTitleView.setOnLongClickListener(view -> CategoryNavigatorAdapter.onCategoryLongClicked(category, view));
        return simplePagerTitleView;
    }

    @SensorsDataInstrumented
    private void onCategoryTabClicked(int position, Category category, View view) {
        // The click is tracked even when no category listener is set.
        if (categoryClickListener != null) {
            categoryClickListener.onCategoryClicked(position, category);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Every path returns false, so a long press on any tab is never consumed.
     */
    private static boolean onCategoryLongClicked(Category category, View view) {
        if (category.cateId == allCategoryId) {
            return false;
        }
        return false;
    }

    @Override
    public final int[] getTitleWeights() {
        // Only the first and third of the four values are set, both to dp11 in pixels; the rest
        // stay zero.
        int[] weights = new int[4];
        weights[0] = weights[2] = (int) resources.getDimension(R.dimen.dp11);
        return weights;
    }

    public interface CategoryClickListener {
        void onCategoryClicked(int position, Category category);
    }
}
