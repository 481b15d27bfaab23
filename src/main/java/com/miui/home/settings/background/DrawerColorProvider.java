/*
 * Caches the colours and drawables used by the app drawer and its search UI, as an enum singleton
 * filled from the light or dark theme when first used. setupFromSettingMode reloads the whole set
 * for the current theme. updateSearchResultForHideApps and resumeSearchResultFromHideApps change
 * only three search-result values: category text colour, secondary text colour and the
 * empty-result drawable. The navigator getters read the theme on each call instead of using cached
 * fields. The other getters return whatever was last stored, so setupFromSettingMode must run
 * again after a theme change.
 */
package com.miui.home.settings.background;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ThemeUtils;

public enum DrawerColorProvider {
    sInstance;

    private int settingBtnPatternColor;
    private int navigatorNormalColor;
    private int navigatorSelectedColor;
    private int searchCateTextColor;
    private int textSecondaryColor;
    private int searchResultNoneDrawableResId;
    private int searchTextColor;
    private int searchHintColor;
    private int searchBarBackgroundResId;
    private int searchBarDividerColor;
    private int scrollBarNormalTextColor;
    private ColorStateList iconColorStateList;

    /**
     * Runs once, on first use of sInstance, so MainApplication.getInstance() must already return a
     * usable context by then.
     */
    DrawerColorProvider() {
        setupFromSettingMode(MainApplication.getInstance());
    }

    public int getSettingBtnPatternColor() {
        return settingBtnPatternColor;
    }

    /**
     * Overwrites every cached value, so it also undoes an earlier hidden-apps search override.
     */
    public void setupFromSettingMode(Context context) {
        // The branch is fixed at call time; a later theme switch shows up only after another call.
        if (ThemeUtils.isLightMode()) {
            settingBtnPatternColor = ContextCompat.getColor(context, R.color.alpha70black);
            navigatorNormalColor = ContextCompat.getColor(context, R.color.alpha30black);
            navigatorSelectedColor = ContextCompat.getColor(context, R.color.alpha70black);
            searchCateTextColor = ContextCompat.getColor(context, R.color.black);
            textSecondaryColor = ContextCompat.getColor(context, R.color.alpha60black);
            searchResultNoneDrawableResId = R.drawable.search_none_white; //search none

            searchTextColor = ContextCompat.getColor(context, R.color.black);
            searchHintColor = ContextCompat.getColor(context, R.color.alpha40black);  //search hint text
            searchBarBackgroundResId = R.drawable.bg_search_icon_background_light;
            searchBarDividerColor = ContextCompat.getColor(context, R.color.alpha10black);
            scrollBarNormalTextColor = ContextCompat.getColor(context, R.color.black);
            iconColorStateList = ContextCompat.getColorStateList(context, R.color.all_apps_text_light_bg);

        } else {
            settingBtnPatternColor = ContextCompat.getColor(context, R.color.alpha90white);
            navigatorNormalColor = ContextCompat.getColor(context, R.color.alpha60white);
            navigatorSelectedColor = ContextCompat.getColor(context, R.color.alpha90white);
            searchCateTextColor = ContextCompat.getColor(context, R.color.white);
            textSecondaryColor = ContextCompat.getColor(context, R.color.alpha60white);
            searchResultNoneDrawableResId = R.drawable.search_none_white; //search none

            searchTextColor = ContextCompat.getColor(context, R.color.white);
            searchHintColor = ContextCompat.getColor(context, R.color.alpha60white);
            searchBarBackgroundResId = R.drawable.bg_search_icon_background_black;
            searchBarDividerColor = ContextCompat.getColor(context, R.color.alpha20white);
            scrollBarNormalTextColor = ContextCompat.getColor(context, R.color.translucent_white_40);
            iconColorStateList = ContextCompat.getColorStateList(context, R.color.all_apps_text_dark_bg);
        }
    }

    /**
     * Sets the search-result values used for the hidden-apps view whatever the theme;
     * resumeSearchResultFromHideApps changes them back.
     */
    public void updateSearchResultForHideApps(Context context) {
        searchCateTextColor = ContextCompat.getColor(context, R.color.icon_title_text_dark);
        textSecondaryColor = ContextCompat.getColor(context, R.color.alpha40black);
        searchResultNoneDrawableResId = R.drawable.search_none;
    }

    /**
     * Restores the three values changed by updateSearchResultForHideApps. When
     * isTransparencyHighInLightLauncher() is true, they follow the theme as in
     * setupFromSettingMode. Otherwise they get the same values that updateSearchResultForHideApps
     * sets.
     */
    public void resumeSearchResultFromHideApps(Context context) {
        if (DrawerBackgroundUtils.isTransparencyHighInLightLauncher()) {
            if (ThemeUtils.isLightMode()) {
                searchCateTextColor = ContextCompat.getColor(context, R.color.black);
                textSecondaryColor = ContextCompat.getColor(context, R.color.alpha60black);
                searchResultNoneDrawableResId = R.drawable.search_none_white;

            } else {
                searchCateTextColor = ContextCompat.getColor(context, R.color.white);
                textSecondaryColor = ContextCompat.getColor(context, R.color.alpha60white);
                searchResultNoneDrawableResId = R.drawable.search_none_white;
            }
        } else {
            searchCateTextColor = ContextCompat.getColor(context, R.color.icon_title_text_dark);
            textSecondaryColor = ContextCompat.getColor(context, R.color.alpha40black);
            searchResultNoneDrawableResId = R.drawable.search_none;
        }
    }

    /**
     * Resolves the colour from the current theme on every call and ignores the cached
     * navigatorNormalColor, so the result follows theme changes without setupFromSettingMode.
     */
    public int getNavigatorNormalColor(Context context) {
        if (ThemeUtils.isLightMode()) {
            return ContextCompat.getColor(context, R.color.alpha30black);
        }
        return ContextCompat.getColor(context, R.color.alpha60white);
    }

    /**
     * Like getNavigatorNormalColor, this reads the theme each time instead of using
     * navigatorSelectedColor.
     */
    public int getNavigatorSelectedColor(Context context) {
        if (ThemeUtils.isLightMode()) {
            return ContextCompat.getColor(context, R.color.alpha70black);
        }
        return ContextCompat.getColor(context, R.color.alpha90white);
    }

    public int getScrollBarNormalTextColor() {
        return scrollBarNormalTextColor;
    }

    public int getTextSecondaryColor() {
        return textSecondaryColor;
    }

    public ColorStateList getIconColorStateList() {
        return iconColorStateList;
    }

    public int getSearchCateTextColor() {
        return searchCateTextColor;
    }

    public int getSearchResultNoneDrawableResId() {
        return searchResultNoneDrawableResId;
    }

    public int getSearchBarBackgroundResId() {
        return searchBarBackgroundResId;
    }

    public int getSearchBarDividerColor() {
        return searchBarDividerColor;
    }

    public int getSearchTextColor() {
        return searchTextColor;
    }

    public int getSearchHintColor() {
        return searchHintColor;
    }
}
