/*
 * Enum singleton holding the launcher's search settings: whether library search and quick search
 * are enabled by remote config and switched on in preferences, and whether the new-feature guide
 * may show. Remote config flags are read once when the enum initializes and can be overridden by
 * the setters. The user switches are read from preferences on every call. The open states are
 * cached fields that isBranchOpen and isQuickSearchOpen recompute before returning. It also keeps
 * a static search key and suggestion flag, and removes the deep view fragment from either kind of
 * fragment manager.
 */
package com.mi.globallauncher.branch;

import android.app.FragmentManager;
import android.location.Location;
import android.support.v4.app.Fragment;

import com.mi.globallauncher.CommercialPreference;
import com.mi.globallauncher.config.CommercialRemoteConfig;
import com.mi.globallauncher.search.SearchResultMaskView;

public enum BranchSearchManager {
    sInstance;
    private static boolean showSearchSuggestion = true;
    private static String branchKey;
    private static Location location;
    /**
     * These initializers run once, on first access of the enum, so preferences and remote config
     * must be readable by then.
     */
    private boolean mBranchEnabledForNewUser = CommercialPreference.sInstance.isBranchOpenForNewUsers();
    private boolean mBranchEnabledForAllUser = CommercialRemoteConfig.mInstance.getBoolean("branch_open_all");
    /**
     * Initial value only; updateBranchOpen recomputes it with the same rule each time isBranchOpen
     * is called.
     */
    private boolean mBranchOpen = (mBranchEnabledForAllUser || mBranchEnabledForNewUser) && CommercialPreference.sInstance.isBranchSwitchOn();

    private boolean mQuickSearchEnabled = CommercialRemoteConfig.mInstance.getBoolean("open_search_on_enter_drawer");
    private boolean mQuickSearchOpen = mQuickSearchEnabled && CommercialPreference.sInstance.isFocusSearchOnEnterDrawerSwitchOn();

    private boolean mShowNewFeature = CommercialRemoteConfig.mInstance.getBoolean("show_new_feature");

    private BranchSwitchListener mBranchSwitchChangeListener;
    private BranchSearchAlgorithm mSearchAlgorithm;

    BranchSearchManager() {
    }

    public static String getBranchKey() {
        return branchKey;
    }

    public static Location getLocation() {
        return location;
    }

    public static void hideDeepViewDialog(android.support.v4.app.FragmentManager fm) {
        if (fm == null) {
            return;
        }
        // Removes the fragment only when it is visible; a hidden or absent one is left alone.
        // commit is asynchronous, so the fragment is still attached right after this returns.
        Fragment fragment = fm.findFragmentByTag("BranchDeepViewFragment");
        if (fragment != null && fragment.isVisible()) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Same as hideDeepViewDialog, but for the platform fragment manager rather than the support
     * one.
     */
    public static void hideDeepViewDialogInMiHome(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        android.app.Fragment fragment = fm.findFragmentByTag("BranchDeepViewFragment");
        if (fragment != null && fragment.isVisible()) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    public static boolean needToShowSearchSuggestion() {
        return showSearchSuggestion;
    }

    public static void setBranchKey(String branchKey) {
        BranchSearchManager.branchKey = branchKey;
    }

    public static void setNeedToShowSearchSuggestion(boolean showSearchSuggestion) {
        BranchSearchManager.showSearchSuggestion = showSearchSuggestion;
    }

    public final boolean isBranchOpen() {
        updateBranchOpen();
        return mBranchOpen;
    }

    public final boolean isBranchRemoteConfigEnabled() {
        return mBranchEnabledForAllUser || mBranchEnabledForNewUser;
    }

    public final boolean isBranchSearchGuideRemoteConfigEnabled() {
        return CommercialRemoteConfig.mInstance.getBoolean("show_branch_search_guide");
    }

    public final boolean isBranchSwitchOn() {
        return CommercialPreference.sInstance.isBranchSwitchOn();
    }

    public final boolean isQuickSearchOpen() {
        updateQuickSearchOpen();
        return mQuickSearchOpen;
    }

    public final boolean isQuickSearchRemoteConfigEnabled() {
        return mQuickSearchEnabled;
    }

    public final boolean isQuickSearchSwitchOn() {
        return CommercialPreference.sInstance.isFocusSearchOnEnterDrawerSwitchOn();
    }

    public final boolean isShowNewFeatureRemoteConfigEnabled() {
        return mShowNewFeature;
    }

    public final void onFirstEnterSearch() {
        // Runs only on the first entry: the stored time key marks it done, and the quick search
        // guide flag is set at that point.
        if (!CommercialPreference.sInstance.containKey("enter_search_time")) {
            CommercialPreference.sInstance.setShouldQuickSearchGuideShow(true);
            CommercialPreference.sInstance.setEnterSearchTime(System.currentTimeMillis());
        }
    }

    public final void setAllUserBranchEnabled(boolean enabled) {
        mBranchEnabledForAllUser = enabled;
    }

    public final void setBranchSwitchChangeListener(BranchSwitchListener listener) {
        mBranchSwitchChangeListener = listener;
    }

    /**
     * Writes the preference before notifying, so the listener sees the new value through
     * isBranchSwitchOn; the listener fires even when the value is unchanged.
     */
    public final void setBranchSwitchOn(boolean on) {
        CommercialPreference.sInstance.setBranchSwitchOn(on);

        if (mBranchSwitchChangeListener != null) {
            mBranchSwitchChangeListener.onBranchSwitchChanged();
        }
    }

    public final void setNewUserBranchEnabled(boolean enabled) {
        mBranchEnabledForNewUser = enabled;
    }

    public final void setQuickSearchRemoteConfigEnabled(boolean enabled) {
        mQuickSearchEnabled = enabled;
    }

    public final void setQuickSearchSwitchOn(boolean on) {
        CommercialPreference.sInstance.setFocusSearchOnEnterDrawerSwitch(on);
    }

    public final void setSearchAlgorithm(BranchSearchAlgorithm algorithm) {
        mSearchAlgorithm = algorithm;
    }

    public final void setShowNewFeatureRemoteConfigEnabled(boolean enabled) {
        mShowNewFeature = enabled;
    }

    public final boolean shouldEnterSearch() {

        // Search is entered only when the branch guide will not show, and then only if quick
        // search is open or its new-feature guide should show.
        return !BranchSearchGuide.shouldShowGuide() && (isQuickSearchOpen() || shouldShowNewFeatureForQuickSearch());
    }

    public final boolean shouldShowNewFeatureForQuickSearch() {
        // Requires the quick search guide condition and the search switch to be on, and that
        // neither the branch guide nor the quick search guide has recorded a show time yet.
        return SearchResultMaskView.shouldShowQuickSearchGuide()
                && isBranchSwitchOn()
                && !CommercialPreference.sInstance.containKey("branch_search_guide_show_time")
                && (!CommercialPreference.sInstance.containKey("quick_search_guide_show_time"));
    }

    public final void updateBranchOpen() {
        mBranchOpen = isBranchRemoteConfigEnabled() && isBranchSwitchOn();
    }

    public final void updateQuickSearchOpen() {
        mQuickSearchOpen = isQuickSearchRemoteConfigEnabled() && isQuickSearchSwitchOn();
    }

    public interface BranchSwitchListener {
        void onBranchSwitchChanged();
    }
}
