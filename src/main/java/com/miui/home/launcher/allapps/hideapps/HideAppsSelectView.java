/*
 * Lets the user choose which apps are hidden: tapping an app icon toggles its selection, the title
 * shows how many are selected, the complete button commits the choice, and the quit button goes
 * back to page 0 without saving. onShow seeds each selection from the app's hidden flag, and
 * onHide calls onShow again, so uncommitted toggles are dropped. saveHideApps writes hidden flags,
 * persists the selected keys, removes workspace items and widgets of newly hidden apps, and
 * refreshes the all-apps lists. setUp builds the search controller and title bar once, after
 * inflation.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher.ViewFactory;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.AllAppsSearchController;
import com.miui.home.launcher.allapps.BaseSearchController;
import com.miui.home.launcher.allapps.HeaderElevationScrollListener;
import com.miui.home.launcher.search.SearchBarContainerView;
import com.miui.home.launcher.search.SearchResultAdapter;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.CollectionUtils2;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.view.MarqueeTextView;
import com.miui.home.launcher.widget.TypefaceIconSwitcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.branch.search.SearchResult;
import io.branch.search.SuggestResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class HideAppsSelectView extends HideAppsContentBaseView implements BaseSearchController.SearchCallback, HideAppsLockable {
    private SearchBarContainerView searchBarContainer;
    /**
     * Created once in setUp, which throws if it already exists; the click, search and reset paths
     * that call it depend on setUp having run.
     */
    private BaseSearchController searchBarController;
    /**
     * The result adapter, built in the constructor and handed to listManager, so search results
     * share this view's list manager.
     */
    private SearchResultAdapter searchController;
    private RelativeLayout titleBar;
    private TextSwitcher titleSwitcher;
    private TypefaceIconSwitcher leftButton;
    private TypefaceIconSwitcher rightButton;

    public HideAppsSelectView(Context context) {
        this(context, null);
    }

    public HideAppsSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Hidden apps stay in the list so onShow can show them as selected; the comparator then
        // puts selected apps first.
        listManager.filterHiddenApps = false;
        listManager.appComparator = new AppOrderComparator();
        searchController = new SearchResultAdapter(launcher, listManager, this, null);
        searchController.setSpanCount(GridUtils.getColumnCount());
        searchController.compactMode = true;
        listManager.searchAdapter = searchController;
    }

    @SensorsDataInstrumented
    private void onCompleteClicked(View view) {
        searchBarController.exitSearch(true);
        saveHideApps(false);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Colours the switcher's next view before setting text: setText brings that next view in with
     * the switcher's animation, while setCurrentText replaces the current view's text without
     * switching. Does nothing until initHideAppsSearchBox has created the switcher.
     */
    private void updateTitle(String title, boolean isSwitch) {
        if (titleSwitcher != null) {
            int colorRes;
            Context context = getContext();
            if (SystemUtil.isLauncherInDarkMode()) {
                colorRes = R.color.alpha90white;
            } else {
                colorRes = R.color.alpha90black;
            }
            ((MarqueeTextView) titleSwitcher.getNextView()).setTextColor(ContextCompat.getColor(context, colorRes));
            if (isSwitch) {
                titleSwitcher.setText(title);
            } else {
                titleSwitcher.setCurrentText(title);
            }
        }
    }

    @Override
    public final boolean isSelecting() {
        return true;
    }

    @SensorsDataInstrumented
    private void onQuitClicked(View view) {
        searchBarController.exitSearch(true);
        parentContainer.switchPage(0, false);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Recounts selected apps on every call and appends the count in brackets when nonzero: with 3
     * selected the title is the base string plus (3), with none it is the base string alone. The
     * text goes to both the parent container and the local switcher.
     */
    private void refreshTitle(boolean isSwitch) {
        int selectedAppCount = 0;
        for (AppInfo appInfo : getApps()) {
            if (appInfo.selectInfo.selected) {
                selectedAppCount++;
            }
        }
        String title = getResources().getString(R.string.hide_apps_select_view_title) + (selectedAppCount == 0 ? "" : "(" + selectedAppCount + ")");
        parentContainer.setTitleText(title, isSwitch);
        updateTitle(title, isSwitch);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchBarContainer = (SearchBarContainerView) findViewById(R.id.hide_apps_search_bar_container);
    }

    /**
     * Returns true when the current list is not on screen or is scrolled to its top, where
     * getCurrentScrollY is 0; while the list is scrolled down it returns false.
     */
    @Override
    public final boolean interceptTouchEvent(MotionEvent ev) {
        AllAppsRecyclerView recyclerView = normalContainer.getCurrentRecyclerView();
        return !recyclerView.isShown() || recyclerView.getCurrentScrollY() == 0;
    }

    @Override
    public final boolean isTouchable() {
        return false;
    }

    /**
     * Relies on setUp having built the title bar and buttons, which are used here without null
     * checks. Dark mode paints the bar black with white-family colours; light mode uses the drawer
     * category background with black-family colours.
     */
    @Override
    public final void updateColors() {
        super.updateColors();
        searchBarContainer.applyThemeColors();
        int color;
        if (SystemUtil.isLauncherInDarkMode()) {
            titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            ((MarqueeTextView) titleSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90white));
            color = ContextCompat.getColor(getContext(), R.color.alpha70white);
            leftButton.setPatternColor(color);
            rightButton.setPatternColor(color);
            return;
        }
        titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_drawer_bg_category));
        ((MarqueeTextView) titleSwitcher.getNextView()).setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90black));
        color = ContextCompat.getColor(getContext(), R.color.alpha70black);
        leftButton.setPatternColor(color);
        rightButton.setPatternColor(color);
    }

    @Override
    public final void onSearchEntered() {
    }

    /**
     * Drops the previous search results from the list manager before the results page fades out.
     */
    @Override
    public final void onSearchExiting() {
        listManager.setSearchResults(null, "");
        searchBarController.fadeOutSearchResults();
    }

    @Override
    public final void onSearchResult(SearchResult results) {
    }

    @Override
    public final void onSearchCleared() {
    }

    @Override
    public final void onSuggestResult(SuggestResult suggestions) {
    }

    /**
     * A null list is ignored, leaving any earlier results on screen; otherwise results are loaded
     * into the list manager before the page fades in.
     */
    @Override
    public final void showResults(String query, ArrayList<ComponentKey> list) {
        if (list != null) {
            listManager.setSearchResults(list, query);
            searchController.loadPendingIntent(query);
            searchBarController.fadeInSearchResults();
        }
    }

    /**
     * Resets every selection to match the hidden flag, so hidden apps start selected and all
     * others unselected, then refreshes the list and animates the title with the new count.
     */
    @Override
    public final void onShow() {
        for (AppInfo appInfo : getApps()) {
            if (appInfo.hidden) {
                appInfo.setSelected(true);
            } else {
                appInfo.setSelected(false);
            }
        }
        listManager.refreshItems();
        refreshTitle(true);
    }

    @Override
    public final void resetState() {
        exitSelectMode();
    }

    @Override
    public final void onHide() {
        onShow();
    }

    /**
     * Acts only when the all-apps container reports its search result page visible, and then exits
     * search.
     */
    public final void openSearchIfEnabled() {
        if (allAppsContainer.isSearchResultVisible()) {
            searchBarController.exitSearch(true);
        }
    }

    @Override
    public final void clearState() {
        exitSelectMode();
    }

    /**
     * Commits the current selection: selected apps become hidden and are collected in a map keyed
     * by component key, all others are unhidden. With old hidden apps {A, B} and selected {B, C},
     * newHideApps is {C} and newUnhideApps is {A}. The parent's hide list and the persisted keys
     * are replaced by the selection before cleanup and the switch to page 0.
     */
    final void saveHideApps(boolean isSwitched) {
        Map appInfoMap = new HashMap();
        for (AppInfo appInfo : getApps()) {
            if (appInfo.selectInfo.selected) {
                appInfoMap.put(appInfo.getComponentKey(), appInfo);
                appInfo.hidden = true;
            } else {
                appInfo.hidden = false;
            }
        }
        List<AppInfo> oldHideApps = parentContainer.getHideApps();
        List<AppInfo> oldHideApps2 = new ArrayList();
        List<AppInfo> notHideApps = new ArrayList();
        // Both differences use the old list read before setHideApps replaces it, so this ordering
        // must be kept.
        List<AppInfo> newHideApps = CollectionUtils2.subtract(appInfoMap.values(), oldHideApps);
        List<AppInfo> newUnhideApps = CollectionUtils2.subtract(oldHideApps, appInfoMap.values());
        parentContainer.setHideApps(new ArrayList(appInfoMap.values()));
        HideAppsUtils.saveHiddenApps(new ArrayList(appInfoMap.keySet()));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("hideapps: ");
        stringBuilder.append(appInfoMap.keySet().toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append("nothideapps: ");
        stringBuilder.append(newUnhideApps.toString());
        if (newHideApps.size() > 0) {
            // Collect workspace items that belong to the newly hidden apps
            ArrayList<ShortcutInfo2> removeItems = new ArrayList();
            for (ShortcutInfo2 shortcutInfo2 : launcher.getItemsSnapshot()) {
                // Deep shortcuts are matched by package against newly hidden apps only; other
                // items are matched by component key against the whole selection, which also
                // catches items of apps that were already hidden.
                if (shortcutInfo2.isDeepShortcut()) {
                    for (AppInfo newHideApp : newHideApps) {
                        if (newHideApp.getPackageName().equals(shortcutInfo2.getPackageName())) {
                            removeItems.add(shortcutInfo2);
                        }
                    }
                } else if (appInfoMap.containsKey(shortcutInfo2.getComponentKey())) {
                    removeItems.add(shortcutInfo2);
                }
            }
            launcher.removeItems(removeItems);
            for (ShortcutInfo2 item : removeItems) {
                LauncherModel.deleteItemFromDatabase(launcher, item);
            }
            // A set collapses apps that share a package, so each package appears once in the
            // widget removal request.
            HashSet<String> pkgNames = new HashSet();
            for (int i = 0; i < newHideApps.size(); i++) {
                pkgNames.add(newHideApps.get(i).getPackageName());
            }
            launcher.removeWidgetsForPackages(pkgNames);
            launcher.allAppsContainer.updateApps(new ArrayList(appInfoMap.values()));
            LauncherModel.onAppsHidden(getContext(), newHideApps);
        }
        if (newUnhideApps.size() > 0) {
            launcher.allAppsContainer.refreshAppsList(newUnhideApps);
        }
        parentContainer.switchPage(0, isSwitched);
    }

    public final void switchToAllApps() {
        parentContainer.switchPage(0, true);
    }

    public final void exitSelectMode() {
        normalContainer.getCurrentRecyclerView().scrollToTop();
        searchBarController.exitSearch(false);
    }

    /**
     * Only clicks on ShortcutIcon views tagged with an AppInfo toggle selection; any other view is
     * just recorded. Icons whose parent is not normalContainer also get their item refreshed in
     * listManager, and the title updates without the switch animation.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if ((v instanceof ShortcutIcon) && (v.getTag() instanceof AppInfo)) {
            ShortcutIcon cellLayoutIcon = (ShortcutIcon) v;
            AppInfo appInfo = (AppInfo) v.getTag();
            appInfo.toggleSelected();
            cellLayoutIcon.setSelectState(appInfo.selectInfo.selected);
            if (v.getParent() != normalContainer) {
                listManager.updateItem(appInfo);
            }
            refreshTitle(false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Must be called exactly once and after inflation: a second call throws, and
     * searchBarContainer is only set in onFinishInflate. The controller receives the list manager,
     * normal container, search bar container, the search result page and this view as callback;
     * then the title bar is built and the search bar is wired to the controller.
     */
    @Override
    public void setUp(HideAppsContentContainerView parentContainer, AllAppsContainerView allAppsContainer, HeaderElevationScrollListener scrollListener) {
        super.setUp(parentContainer, allAppsContainer, scrollListener);
        if (searchBarController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        }
        searchBarController = new AllAppsSearchController();
        searchBarController.initialize(listManager, normalContainer, searchBarContainer, this.allAppsContainer.getSearchResultPageView(), launcher, this, false);
        searchBarController.setSearchImeAction();
        initHideAppsSearchBox(this.searchBarController);
        searchBarContainer.updateSearchHint(false);
        searchBarContainer.setUp(searchBarController, this.allAppsContainer);
    }

    /**
     * Inflates the title bar with no parent and gives the text switcher and both icon switchers
     * factories, since the text switcher needs one to create its child views. The bar becomes the
     * controller's search box view, and the result adapter gets a reference to the search
     * controller.
     */
    private void initHideAppsSearchBox(BaseSearchController controller) {
        final LayoutInflater inflater = LayoutInflater.from(launcher);
        titleBar = (RelativeLayout) inflater.inflate(R.layout.hide_apps_title_bar, null);
        titleSwitcher = (TextSwitcher) titleBar.findViewById(R.id.tv_title);
        leftButton = (TypefaceIconSwitcher) titleBar.findViewById(R.id.btn_left);
        rightButton = (TypefaceIconSwitcher) titleBar.findViewById(R.id.btn_right);
        titleSwitcher.setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                return inflater.inflate(R.layout.hide_apps_tittle_bar_title_content, null);
            }
        });
        leftButton.setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                return inflater.inflate(R.layout.hide_apps_title_bar_btn, null);
            }
        });
        rightButton.setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                return inflater.inflate(R.layout.hide_apps_title_bar_btn, null);
            }
        });
        int leftRightTextColor = ContextCompat.getColor(getContext(), SystemUtil.isLauncherInDarkMode() ? R.color.alpha70white : R.color.alpha70black);
        leftButton.setPatternColor(leftRightTextColor);
        rightButton.setPatternColor(leftRightTextColor);
        leftButton.setPattern(R.integer.quit);
        rightButton.setPattern(R.integer.complete);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onQuitClicked(v);
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onCompleteClicked(v);
            }
        });
        controller.searchBoxView = titleBar;
        searchController.controller = searchBarController;
    }

    /** Orders selected apps first, otherwise falls back to the list's default order. */
    final class AppOrderComparator implements Comparator {
        AppOrderComparator() {
        }

        /**
         * Casts both items to ShortcutInfo2, so the list must hold only such items. If a is
         * selected and b is not, the result is -1; if a is not and b is, it is 1; items with equal
         * selection fall through to appSorter.compareApps.
         */
        @Override
        public final int compare(Object object1, Object object2) {
            ShortcutInfo2 a = (ShortcutInfo2) object1;
            ShortcutInfo2 b = (ShortcutInfo2) object2;
            if (a.selectInfo.selected && !b.selectInfo.selected) {
                return -1;
            }
            if (a.selectInfo.selected || !b.selectInfo.selected) {
                return listManager.appSorter.compareApps(a, b);
            }
            return 1;
        }
    }
}
