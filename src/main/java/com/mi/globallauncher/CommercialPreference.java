/*
 * Stores commercial search settings in one private SharedPreferences file, placed in
 * device-protected storage on Android N and later. Every accessor maps a fixed key to a typed
 * getter or setter over the single store created by the enum constructor, and readers get a
 * default when a key was never written. Most defaults are false, zero or an empty string, but
 * recommend-in-search and the branch search guide default to true. Writes go through apply, so the
 * next read sees them at once while the disk write happens later.
 */
package com.mi.globallauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public enum CommercialPreference {
    /**
     * Single constant; the constructor runs once, on first access to it.
     */
    sInstance;

    private SharedPreferences mPref;

    CommercialPreference() {
        // appContext must be set before first access: with a null context the constructor returns
        // early, mPref stays null, and every later read or write here throws NullPointerException.
        Context context = CommercialBootstrap.appContext;
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Device-protected storage can be read before the user unlocks the device after a
            // reboot.
            context = context.createDeviceProtectedStorageContext();
        }
        mPref = context.getSharedPreferences("commercial_pref", Context.MODE_PRIVATE);
    }

    private boolean getBooleanPref(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    /**
     * Tells a key never written apart from one written as false, which the boolean getters cannot
     * do.
     */
    public final boolean containKey(String key) {
        return mPref.contains(key);
    }

    public final void enableSearchMaskRecommendConfig(boolean enabled) {
        putBoolean("search_mask_recommend_config", enabled);
    }

    public final long getBranchSearchGuideShowTime() {
        return getLong(BRANCH_SEARCH_GUIDE_SHOW_TIME, 0L);
    }

    public final long getEnterSearchTime() {
        return getLong(ENTER_SEARCH_TIME, 0L);
    }

    /**
     * Like every typed getter here, throws ClassCastException if the key holds a value of another
     * type.
     */
    public final int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public final long getLastGetLocationTime() {
        return getLong("get_location_time", 0L);
    }

    public final long getLastGetSearchHintTime() {
        return getLong("last_get_search_hint_time", 0L);
    }

    public final long getLong(String key, long defValue) {
        // Returns defValue when the key is absent, so 0 from the time getters means no time was
        // stored.
        return mPref.getLong(key, defValue);
    }

    /**
     * Cloud config flags read false until their setters store a value.
     */
    public final boolean getMiuiBranchCloudConfig() {
        return getBooleanPref("miui_branch_cloud_config", false);
    }

    public final boolean getMiuiQuickSearchCloudConfig() {
        return getBooleanPref("miui_quick_search_cloud_config", false);
    }

    public final boolean getMiuiShowNewFeatureCloudConfig() {
        return getBooleanPref("miui_show_new_feature", false);
    }

    public final long getRequestLocationPermissionTime() {
        return getLong("request_location_permission_time", 0L);
    }

    public final String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    /**
     * The close count lives under its own key, separate from the close time stored under
     * UNI_SEARCH_PERMISSION_CLOSE_TIME.
     */
    public final int getUniSearchPermissionGuideCloseCount() {
        return getInt("uni_search_permission_close", 0);
    }

    public final long getUniSearchPermissionGuideCloseTime() {
        return getLong(UNI_SEARCH_PERMISSION_CLOSE_TIME, 0L);
    }

    /**
     * Returns an empty string when no ID was cached; getUuidExpireTime returns 0 in the same case.
     */
    public final String getUuidCache() {
        return getString("uuid_cache", "");
    }

    public final long getUuidExpireTime() {
        return getLong("uuid_expire", 0L);
    }

    public final boolean hasRequestedLocationPermission() {
        return getBooleanPref("requested_location_permission", false);
    }

    public final boolean hasShowBranchSearchGuideInSetting() {
        return getBooleanPref("show_branch_guide_in_setting", false);
    }

    /**
     * Shares the key "branch_open" with setBranchOpenForNewUsers; the config listener rewrites it
     * after each successful remote fetch.
     */
    public final boolean isBranchOpenForNewUsers() {
        return getBooleanPref("branch_open", false);
    }

    public final boolean isBranchSearchGuideOpenClicked() {
        return getBooleanPref("branch_search_guide_open", false);
    }

    public final boolean isBranchSwitchOn() {
        return getBooleanPref(BRANCH_SWITCH_ON, false);
    }

    public final boolean isFocusSearchOnEnterDrawerSwitchOn() {
        return getBooleanPref("focus_search_on_enter_drawer", false);
    }

    public final boolean isMaskViewPermissionButtonClicked() {
        return getBooleanPref("mask_view_permission_button_clicked", false);
    }

    /**
     * Defaults to true, so recommendations show until openRecommendInSearch(false) is stored.
     */
    public final boolean isRecommendInSearchOpen() {
        return getBooleanPref("search_mask_recommend_switch", true);
    }

    public final boolean isSearchMaskRecommendConfigEnabled() {
        return getBooleanPref("search_mask_recommend_config", false);
    }

    public final boolean isUniSearchPermissionButtonClicked() {
        return getBooleanPref(UNI_SEARCH_PERMISSION_BUTTON_CLICKED, false);
    }

    public final void openRecommendInSearch(boolean enabled) {
        putBoolean("search_mask_recommend_switch", enabled);
    }

    public final void putBoolean(String key, boolean value) {
        // Each put method opens its own editor, so separate calls are never grouped into one
        // atomic change.
        SharedPreferences.Editor edit = mPref.edit();
        edit.putBoolean(key, value);
        // apply updates memory at once and writes to disk in the background without reporting
        // failure.
        edit.apply();
    }

    public final void putInt(String key, int value) {
        SharedPreferences.Editor edit = mPref.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public final void putLong(String key, long value) {
        SharedPreferences.Editor edit = mPref.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public final void putString(String key, String value) {
        SharedPreferences.Editor edit = mPref.edit();
        // A null value removes the key, as the Editor contract defines for putString.
        edit.putString(key, value);
        edit.apply();
    }

    public final void setBranchOpenForNewUsers(boolean open) {
        putBoolean("branch_open", open);
    }

    /**
     * The setters without a parameter only ever store true; nothing here writes these flags back
     * to false except a direct putBoolean call.
     */
    public final void setBranchSearchGuideOpenClicked() {
        putBoolean("branch_search_guide_open", true);
    }

    public final void setBranchSearchGuideShowTime(long time) {
        putLong(BRANCH_SEARCH_GUIDE_SHOW_TIME, time);
    }

    public final void setBranchSwitchOn(boolean on) {
        putBoolean(BRANCH_SWITCH_ON, on);
    }

    public final void setEnterSearchTime(long time) {
        putLong(ENTER_SEARCH_TIME, time);
    }

    public final void setFocusSearchOnEnterDrawerSwitch(boolean on) {
        putBoolean("focus_search_on_enter_drawer", on);
    }

    public final void setGetLocationTime(long time) {
        putLong("get_location_time", time);
    }

    public final void setHasRequestedLocationPermission() {
        putBoolean("requested_location_permission", true);
    }

    public final void setLastGetSearchHintTime(long time) {
        putLong("last_get_search_hint_time", time);
    }

    public final void setMaskViewPermissionButtonClicked() {
        putBoolean("mask_view_permission_button_clicked", true);
    }

    public final void setMiuiBranchCloudConfig(boolean open) {
        putBoolean("miui_branch_cloud_config", open);
    }

    public final void setMiuiQuickSearchCloudConfig(boolean open) {
        putBoolean("miui_quick_search_cloud_config", open);
    }

    public final void setMiuiShowNewFeatureCloudConfig(boolean open) {
        putBoolean("miui_show_new_feature", open);
    }

    public final void setQuickSearchGuideShowTime(long time) {
        // Read back with getLong and this public constant.
        putLong(QUICK_SEARCH_GUIDE_SHOW_TIME, time);
    }

    public final void setRequestLocationPermissionTime(long time) {
        putLong("request_location_permission_time", time);
    }

    public final void setShouldQuickSearchGuideShow(boolean shouldShow) {
        putBoolean("quick_search_guide_show", shouldShow);
    }

    public final void setShouldShownBranchSearchGuide(boolean shouldShown) {
        putBoolean("show_branch_search_guide", shouldShown);
    }

    public final void setShowBranchSearchGuideInSetting(boolean show) {
        putBoolean("show_branch_guide_in_setting", show);
    }

    public final void setUniSearchPermissionButtonClicked() {
        putBoolean(UNI_SEARCH_PERMISSION_BUTTON_CLICKED, true);
    }

    public final void setUniSearchPermissionGuideCloseCount(int count) {
        putInt("uni_search_permission_close", count);
    }

    public final void setUniSearchPermissionGuideCloseTime(long time) {
        putLong(UNI_SEARCH_PERMISSION_CLOSE_TIME, time);
    }

    public final void setUuidCache(String uuid) {
        putString("uuid_cache", uuid);
    }

    public final void setUuidExpireTime(long time) {
        putLong("uuid_expire", time);
    }

    public final boolean shouldQuickSearchGuideShow() {
        return getBooleanPref("quick_search_guide_show", false);
    }

    public final boolean shouldShownBranchSearchGuide() {
        // Defaults to true, so the branch guide counts as due until set false.
        return getBooleanPref("show_branch_search_guide", true);
    }

    /**
     * Key constants are public so callers can pass them to containKey, getLong or putBoolean
     * directly.
     */
    public static final String BRANCH_SEARCH_GUIDE_SHOW_TIME = "branch_search_guide_show_time";
    public static final String BRANCH_SWITCH_ON = "branch_switch_on";
    public static final String ENTER_SEARCH_TIME = "enter_search_time";
    public static final String QUICK_SEARCH_GUIDE_SHOW_TIME = "quick_search_guide_show_time";
    public static final String UNI_SEARCH_PERMISSION_BUTTON_CLICKED = "uni_search_permission_button_clicked";
    public static final String UNI_SEARCH_PERMISSION_CLOSE_TIME = "uni_search_permission_close_time";
}
