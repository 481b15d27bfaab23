/*
 * Runs the app drawer: a container that shows the app grid in one of two layouts, the search bar
 * and its results page, an optional hidden-apps page reached by a horizontal swipe, and several
 * one-time guides. A single AppsData model is built in the constructor and shared with the search
 * adapter, the search controller and whichever content view updateMode inflates, so app-list
 * updates go to the model first and then to the views. onFinishInflate wires the children in an
 * order that later calls rely on, and a preference listener registered while attached to a window
 * rebuilds parts of the drawer when settings change. Touches go either to the normal children or
 * to the hide-apps swipe controller, and long presses start drags with this view as the drag
 * source.
 */
package com.miui.home.launcher.allapps;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.globallauncher.branch.BranchSearchGuide;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.globallauncher.search.SearchResultMaskView;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.BaseContainerView;
import com.miui.home.launcher.BaseItemInfo;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragGroup;
import com.miui.home.launcher.DragSource;
import com.miui.home.launcher.DropTarget;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.allapps.hideapps.HideAppsContainerView;
import com.miui.home.launcher.allapps.hideapps.HideAppsGuideView;
import com.miui.home.launcher.allapps.hideapps.HideAppsSwipeController;
import com.miui.home.launcher.badge.BadgeInfo;
import com.miui.home.launcher.compat.StatusBarHelper;
import com.miui.home.launcher.config.LauncherFlags;
import com.miui.home.launcher.data.apps.AppCategoryInfoUpdateService;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeNotifier;
import com.miui.home.launcher.focus.AllAppsItemDecoration;
import com.miui.home.launcher.drag.TouchState;
import com.miui.home.launcher.graphics.IconDecorator;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.search.SearchBarContainerView;
import com.miui.home.launcher.search.SearchResultAdapter;
import com.miui.home.launcher.search.SearchResultContainerView;
import com.miui.home.launcher.search.SearchResultContainerView$1;
import com.miui.home.launcher.search.SearchResultContainerView$2;
import com.miui.home.launcher.search.SearchResultContainerView$3;
import com.miui.home.launcher.search.SearchResultContainerView$4;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.PackageUserKey;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Acts as the long-click listener for app icons, the receiver of search callbacks, a dark-mode
 * listener and the drag source for drags started from the drawer.
 */
public class AllAppsContainerView extends BaseContainerView
        implements View.OnLongClickListener, BaseSearchController.SearchCallback, ThemeUtils.DarkModeListener, DragSource {
    private static String TAG = "AllAppsContainerView";
    /**
     * The one list model for the drawer; it also holds search results, predictions, suggestion
     * items and colour-filter state, and the same object is handed to the search adapter, the
     * search controller and the content view.
     */
    private final AppsData alphabeticalAppsList;
    /**
     * Whichever content view updateMode last inflated, single-list or category; it is replaced,
     * after onReset on the old one, each time the mode is reloaded.
     */
    public AllAppsContainerCallbacks allAppsContentView;
    public BaseSearchController searchBarController;
    public SearchBarContainerView searchBarContainerView;
    /**
     * The search result container holding the search results RecyclerView
     */
    public SearchResultContainerView searchResultContainerView;
    /**
     * The hide apps container
     */
    public HideAppsContainerView hideAppsContainerView;
    /**
     * Created together with hideAppsContainerView and set back to null with it; touch interception
     * only reads it after shouldInterceptTouch has found hidden apps enabled.
     */
    public HideAppsSwipeController hideAppsController;
    /**
     * Index of the page shown in the content view; the colour filter row is only switched in while
     * this is 0, and restoreColorFilter resets it to 0.
     */
    public int currentPosition = 0;
    Context context;
    final Launcher launcher;
    BranchSearchGuide branchSearchGuide;
    CommonDialog guideDialog;
    /**
     * Editable buffer that collects typed characters while the search box is unfocused, so typing
     * on the grid starts a search; the cursor is put back at 0 after each clear so TextKeyListener
     * has a selection to insert at.
     */
    private SpannableStringBuilder searchInputText = null;
    /**
     * Used by the grid's recycler views and, through getRecyclerViewPool, by the search results
     * list, so item views of the same type can be reused across both.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Mirrors the group-apps preference: CATEGORY when it is on, NORMAL otherwise.
     */
    private Mode mode = Mode.NORMAL;
    /**
     * Last padding given to setContentPadding; kept so reloadAllAppsView and createHideAppsView
     * can reapply the values to newly inflated views.
     */
    private Rect padding = new Rect();
    private AllAppsSingleTypeContainerView singleTypeContainerView;
    private AllAppsCategoryContainerView categoryContainerView;
    private FrameLayout allAppsViewPlaceholder;
    private SearchResultAdapter searchAdapter;
    private HideAppsGuideView hideAppsGuideView;
    private TapTargetView tapTargetView;
    /**
     * True while the hidden-apps page is the one on screen; set through setHideView and used to
     * pick which swipe direction is intercepted.
     */
    public boolean hideViewActive = false;
    /**
     * Handles the drawer settings registered in onAttachedToWindow, branching on the key; each
     * branch updates the model or preference-driven state before the views, so view refreshes read
     * the new values.
     */
    private PrefChangeNotifier preferenceChangeListener = new PrefChangeNotifier(null) {
        @Override
        public final void onPrefChanged(String key) {
            // Switching grouping rebuilds the content view in the new mode, then schedules the
            // category-info update job in category mode or cancels it otherwise.
            if (TextUtils.equals(key, "all_apps_group_apps_switch")) {
                reloadAllAppsView();
                boolean isCategory = DefaultPrefManager.sInstance.isAllAppsModeCategory();
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService
                        (Context.JOB_SCHEDULER_SERVICE);
                if (isCategory) {
                    AppCategoryInfoUpdateService.scheduleUpdateJob(jobScheduler);
                } else {
                    // Back in the single list with the colour filter on, the filter row is
                    // switched in and rebuilt from the icon colour types of the current apps,
                    // which load asynchronously.
                    if (searchBarContainerView.colorFilterEnabled) {
                        searchBarContainerView.switchColorFilter(true);
                        IconDecorator.getColorTypes(alphabeticalAppsList.apps)
                                .subscribe(
                                        colorTypes -> onColorFilterReloaded(colorTypes),
                                        error -> logError(error)
                                );
                    }
                    AppCategoryInfoUpdateService.cancelUpdateJob(jobScheduler);
                }
            } else if (TextUtils.equals(key, "all_apps_color_filter_switch")) {
                searchBarContainerView.setColorFilterEnabled(DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn());
                AppsData appsList = alphabeticalAppsList;
                appsList.colorFilterEnabled = searchBarContainerView.colorFilterEnabled;
                appsList.selectedColorType = 0;
                appsList.onColorFilterChanged();
                if (searchBarContainerView.colorFilterEnabled) {
                    // The filter row is switched in right away only on page 0; onColorFilterLoaded
                    // hides it again if the user is on another page when the types arrive.
                    if (currentPosition == 0) {
                        searchBarContainerView.switchColorFilter(true);
                    }
                    IconDecorator.getColorTypes(alphabeticalAppsList.apps)
                            .subscribe(
                                    colorTypes -> onColorFilterLoaded(colorTypes),
                                    error -> printError(error)
                            );
                } else {
                    // With the filter off the selection goes back to type 0 and each recycler view
                    // is set back to normal, not reversed, layout order.
                    searchBarContainerView.switchColorFilter(false);
                    searchBarContainerView.selectColorType(alphabeticalAppsList, 0, false);
                    resetRecyclerViewsLayout();
                }
            } else if (TextUtils.equals(key, "predict_app_switch")) {
                boolean predictEnable = DefaultPrefManager.sInstance.isPredictAppSwitchOn();
                alphabeticalAppsList.predictionEnabled = predictEnable;
                if (predictEnable) {
                    // Reloads predictions and refreshes the launcher's predicted row when the load
                    // reports back; errors are only logged.
                    PredictiveAppProvider.getInstance().createPredictionObservable()
                            .subscribe(
                                    predictions1 -> onPredictionsUpdated(predictions1),
                                    error -> onPredictionError(error)
                            );
                } else {
                    // Clears the cached predictions under the provider's own lock before the
                    // launcher refreshes, so the refresh sees an empty set.
                    PredictiveAppProvider provider = PredictiveAppProvider.getInstance();
                    synchronized (provider.lock) {
                        provider.predictedApps.clear();
                    }
                    launcher.refreshPredictedApps();
                }
            } else if (TextUtils.equals(key, "hide_apps_switch")) {
                boolean enable = HideAppsUtils.isHideAppsEnabled();
                // Enabling creates the hidden-apps page once and fills it with the model's app
                // list; an enable while the page already exists does nothing.
                if (enable && hideAppsContainerView == null) {
                    createHideAppsView();
                    hideAppsContainerView.setApps(alphabeticalAppsList.apps);
                } else if (!enable && hideAppsContainerView != null) {
                    // Disabling removes the guide, unhides every app the page held and feeds them
                    // back through setAppsWithHideCheck, which skips hide filtering here because
                    // HideAppsUtils now reports the feature off; then the page is removed, the
                    // search results page rewired and both hide-apps fields cleared.
                    showHideAppsGuide(false);
                    List<AppInfo> hiddenApps = hideAppsContainerView.getHideApps();
                    for (int i = 0; i < hiddenApps.size(); i++) {
                        hiddenApps.get(i).hidden = false;
                    }
                    setAppsWithHideCheck(hiddenApps);
                    ((RelativeLayout)AllAppsContainerView.this.getContentView()).removeView(hideAppsContainerView);
                    setupSearchResultPage(searchBarController);
                    hideAppsContainerView = null;
                    hideAppsController = null;
                }
            } else if (TextUtils.equals(key, "hide_apps_need_to_show_guide_in_drawer")) {
                showHideAppsGuide(false);
            } else if (TextUtils.equals(key, "drawer_ui_mode")) {
                // The launcher recreation check runs 200 ms later, while the drawer colours and
                // status bar style are updated at once.
                postDelayed(() -> recreateLauncherIfNeeded(), 200);
                DrawerColorProvider.sInstance.setupFromSettingMode(launcher);
                updateStatusBarStyle();
            }
        }

        // Recreates the launcher only when it has flagged needsRefresh; a null launcher is
        // ignored.
        private void recreateLauncherIfNeeded() {
            if (launcher == null) {
                return;
            }
            if (launcher.needsRefresh) {
                launcher.recreateLauncher();
            }
        }

        private void onPredictionsUpdated(Boolean updated1) {
            launcher.refreshPredictedApps();
        }

        private void onPredictionError(Throwable throwable) {
            Log.e(TAG, "update prediction error :" + throwable.getMessage(), throwable);
        }

        // Builds the filter row from the colour types found in the app icons, then hides the row
        // again unless page 0 is showing.
        private void onColorFilterLoaded(TreeSet<Integer> colorTypes) {
            searchBarContainerView.setupColorFilterView(alphabeticalAppsList, colorTypes);
            if (currentPosition != 0) {
                searchBarContainerView.hideColorFilterGroup();
            }
        }

        private void printError(Throwable throwable) {
            throwable.printStackTrace();
        }

        private void onColorFilterReloaded(TreeSet<Integer> colorTypes) {
            searchBarContainerView.setupColorFilterView(alphabeticalAppsList, colorTypes);
            if (currentPosition != 0) {
                searchBarContainerView.hideColorFilterGroup();
            }
        }

        private void logError(Throwable throwable) {
            throwable.printStackTrace();
        }
    };

    public AllAppsContainerView(Context context) {
        this(context, null);
    }

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the shared model and the search adapter before any child view exists, so
     * onFinishInflate can hand them to the search controller; the adapter's span count matches the
     * grid's column count.
     */
    public AllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        launcher = Launcher.fromContext(context);
        alphabeticalAppsList = new AppsData(context);
        searchAdapter = new SearchResultAdapter(launcher, alphabeticalAppsList, launcher, this);
        searchAdapter.setSpanCount(GridUtils.getColumnCount());
        alphabeticalAppsList.searchAdapter = searchAdapter;
        searchInputText = new SpannableStringBuilder();
        // Places a cursor at 0 in the empty buffer, since TextKeyListener inserts typed text at
        // the current selection.
        Selection.setSelection(searchInputText, 0);
        recycledViewPool = new RecyclerView.RecycledViewPool();
        int rowCount = GridUtils.getRowCount() + 1;
        // Pool sizes per view type
        recycledViewPool.setMaxRecycledViews(8, 1);
        recycledViewPool.setMaxRecycledViews(4096, 1);
        // When BranchSearchManager reports branch search open, view type 1024 keeps the pool's
        // default cap instead of 2.
        if (!BranchSearchManager.sInstance.isBranchOpen()) {
            recycledViewPool.setMaxRecycledViews(1024, 2);
        }
        // Example: with a grid of 5 rows and 4 columns, rowCount is 6 and view type 2 may keep 6 *
        // 4 = 24 spare views, while type 4 keeps one row's worth, 4.
        recycledViewPool.setMaxRecycledViews(2, rowCount * GridUtils.getColumnCount());
        recycledViewPool.setMaxRecycledViews(4, GridUtils.getColumnCount());
        recycledViewPool.setMaxRecycledViews(16, 1);
    }

    /**
     * The drawer always reports container id 0.
     */
    public long getContainerId() {
        return 0L;
    }

    /**
     * Reads the grouping preference, resets and discards the current content view, inflates the
     * layout for the mode into the placeholder and binds the new view to the shared model;
     * allAppsViewPlaceholder must already be found, which onFinishInflate does before calling
     * this.
     */
    private void updateMode() {
        boolean isCategory = DefaultPrefManager.sInstance.isAllAppsModeCategory();
        mode = isCategory ? Mode.CATEGORY : Mode.NORMAL;
        if (allAppsContentView != null) {
            allAppsContentView.onReset();
        }
        allAppsViewPlaceholder.removeAllViews();
        switch (mode) {
            case NORMAL:
                View.inflate(getContext(), R.layout.all_app_single_type_container_view, allAppsViewPlaceholder);
                singleTypeContainerView =  findViewById(R.id.all_apps_single_type);
                allAppsContentView = singleTypeContainerView;
                break;
            case CATEGORY:
                View.inflate(getContext(), R.layout.all_apps_category_container_view, allAppsViewPlaceholder);
                categoryContainerView = findViewById(R.id.all_apps_category_container_view);
                allAppsContentView = categoryContainerView;
                break;
            default:
                throw new RuntimeException("unsupport mode!");
        }
        allAppsContentView.setUp(alphabeticalAppsList, this);
        refreshCurrentView();
    }

    /**
     * Run at the end of reloadAllAppsView: switches the filter row to match the preference,
     * selects all colours when it is on, and returns to page 0.
     */
    private void restoreColorFilter() {
        searchBarContainerView.switchColorFilter(DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn());
        if (searchBarContainerView.colorFilterEnabled) {
            searchBarContainerView.selectAllColors(alphabeticalAppsList, false);
        }
        currentPosition = 0;
    }

    private void refreshCurrentView() {
        if (allAppsContentView != null) {
            allAppsContentView.updateBackgroundColor();
        }
    }

    /**
     * Enable branch search.
     */
    final void enableBranchSearch() {
        // Records the opening, turns quick search on and removes the guide with skipClose false,
        // so removeBranchSearchGuide goes on to show the search box if quick search now reads as
        // open.
        BranchSearchGuide.recordOpenClicked();
        BranchSearchManager.sInstance.setQuickSearchSwitchOn(true);
        removeBranchSearchGuide(false);
    }

    private void dismissGuideDialog() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
    }

    /**
     * Shows the drag-icon tap target when the guide helper is in its second stage and none is
     * visible, counting the showing; otherwise falls back to the hidden-apps guide, which shows
     * only when HideAppsUtils says it should and is removed otherwise.
     */
    private void showTapTargetGuide() {
        if (allAppsContentView != null && DragIconGuideHelper.isSecondGuideStage() &&
                (tapTargetView == null || !tapTargetView.isVisible())) {
            tapTargetView = DragIconGuideHelper.createDragIconGuide(this);
            DragIconGuideHelper.incrementGuideCount();
        } else {
            showHideAppsGuide(HideAppsUtils.shouldShowGuide());
        }
    }

    /**
     * Registered with BranchSearchManager in onFinishInflate; a switch change only updates the
     * search bar hint.
     */
    private void onBranchSearchChanged() {
        toggleSearchBar();
    }

    /**
     * Rebuilds the colour filter row and reselects the type chosen before the reload, so the
     * user's choice survives an apps update; the row is hidden again off page 0.
     */
    private void applyColorFilter(int lastColorType, TreeSet<Integer> colorTypes) {
        searchBarContainerView.setupColorFilterView(alphabeticalAppsList, colorTypes);
        searchBarContainerView.selectColorType(alphabeticalAppsList, lastColorType, false);
        if (currentPosition != 0) {
            searchBarContainerView.hideColorFilterGroup();
        }
    }

    /**
     * When the content view gains focus it passes focus on to the current page's recycler view, if
     * there is one.
     */
    private void onFocusChanged(View view, boolean hasFocus) {
        if (hasFocus && allAppsContentView.getCurrentRecyclerView() != null) {
            allAppsContentView.getCurrentRecyclerView().requestFocus();
        }
    }

    @SensorsDataInstrumented
    private void onBranchGuideAgreed(CheckBox privacyCheckBox, View v) {
        privacyCheckBox.setChecked(true);
        enableBranchSearch();
        AnalyticsEvent.create("Branch_Search_Guide_Open").track();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Copies the app's badge count as text, or clears the text when there is no badge info, then
     * redraws the badge.
     */
    private static void updateAppInfoText(AppInfo appInfo) {
        BadgeInfo badgeInfo = MainApplication.getLauncher().popupManager.getBadgeInfo(appInfo);
        if (badgeInfo != null) {
            appInfo.badgeText = String.valueOf(badgeInfo.getCount());
        } else {
            appInfo.badgeText = null;
        }
        appInfo.updateBadge();
    }

    /**
     * Fills a fresh key from the app and checks it against the updated set; an app whose key
     * cannot be filled never matches.
     */
    private static boolean matchesComponent(Set<PackageUserKey> updatedPackages, AppInfo a) {
        PackageUserKey tmpKey = new PackageUserKey(null, null);
        return tmpKey.updateFromItemInfo(a) && updatedPackages.contains(tmpKey);
    }

    /**
     * Filters the launcher's cached apps on the io scheduler and updates badge text on the main
     * thread, one app at a time as matches arrive; with no launcher available nothing happens.
     */
    public static void updateAppInfoForComponents(final Set<PackageUserKey> components) {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher == null) {
            return;
        }
        io.reactivex.Observable.fromIterable(launcher.getCacheSnapshot())
                .filter(appInfo -> matchesComponent(components, appInfo))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(appInfo -> updateAppInfoText(appInfo));
    }

    /**
     * A null icon leaves the current icon in place.
     */
    public static void setAppIcon(AppInfo appInfo, Drawable icon) {
        if (icon != null) {
            appInfo.setIcon(icon);
        }
    }

    private static void printThrowable(Throwable throwable) {
        throwable.printStackTrace();
    }

    private void updateHideAppsList(List<AppInfo> apps) {
        hideAppsContainerView.updateHideApps(apps);
    }

    /**
     * Removes the guide from the content view and records it as shown; with skipClose true it
     * stops there, otherwise it shows the search box when quick search is open or offers the next
     * guide. With no guide present the call does nothing.
     */
    private void removeBranchSearchGuide(boolean skipClose) {
        if (branchSearchGuide == null) {
            return;
        }
        ((ViewGroup) getContentView()).removeView(branchSearchGuide);
        BranchSearchGuide.recordGuideShown();
        branchSearchGuide = null;
        launcher.updateNewFeatureTag();
        if (skipClose) {
            return;
        }
        if (BranchSearchManager.sInstance.isQuickSearchOpen()) {
            setColorFilterHidden();
            searchBarContainerView.showSearchBox();
        } else {
            showTapTargetGuide();
        }
    }

    /**
     * Sets every non-null page back to top-down order; each page's layout manager is cast to
     * GridLayoutManager for this.
     */
    private void resetRecyclerViewsLayout() {
        if (allAppsContentView != null) {
            for (RecyclerView recyclerView : allAppsContentView.getAllRecyclerView()) {
                if (recyclerView != null) {
                    ((GridLayoutManager) recyclerView.getLayoutManager()).setReverseLayout(false);
                }
            }
        }
    }

    /**
     * With a custom drawer background the status bar follows the theme, light mode on in dark
     * theme; otherwise it follows launcher dark mode the other way round. Example: dark theme with
     * a custom background gives setLightMode(true), a dark launcher without one gives
     * setLightMode(false).
     */
    public static void updateStatusBarStyle() {
        if (DrawerBackgroundUtils.isCustomBackground()) {
            if (ThemeUtils.isDarkTheme()) {
                StatusBarHelper.setLightMode(true);
            } else {
                StatusBarHelper.setLightMode(false);
            }
        } else {
            if (SystemUtil.isLauncherInDarkMode()) {
                StatusBarHelper.setLightMode(false);
            } else {
                StatusBarHelper.setLightMode(true);
            }
        }
    }

    /**
     * Decides, in priority order, whether touches go to the hide-apps swipe controller: no when
     * the feature is off or search results show; yes while the hide-apps guide or branch guide is
     * visible; no while the tap target is up; on the hidden page only if it is touchable;
     * otherwise only on page 0 when the colour filter is off or type 0 is selected.
     */
    private boolean shouldInterceptTouch() {
        if (!HideAppsUtils.isHideAppsEnabled()) {
            return false;
        }
        if (isSearchResultVisible()) {
            return false;
        }
        if (hideAppsGuideView != null && hideAppsGuideView.isShown()) {
            return true;
        } else if (tapTargetView != null && tapTargetView.isVisible()) {
            return false;
        } else if (branchSearchGuide != null && branchSearchGuide.getVisibility() == View.VISIBLE) {
            return true;
        } else if (hideViewActive) {
            return hideAppsContainerView.isTouchable();
        }
        if (allAppsContentView.getCurrentPagePosition() == 0) {
            return !DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn() || searchBarContainerView.getSelectedColorType() == 0;
        }
        return false;
    }

    /**
     * Replaces the hidden-apps page with a freshly inflated one filled from the launcher's cache;
     * skipped when the feature is off, no page exists, or the page is on screen.
     */
    private void recreateHideAppsView() {
        if (!HideAppsUtils.isHideAppsEnabled() || hideAppsContainerView == null || hideViewActive) {
            return;
        }
        ((RelativeLayout) getContentView()).removeView(hideAppsContainerView);
        createHideAppsView();
        setAppsInHideView(launcher.getCacheSnapshot());
    }

    /**
     * Replays the current page's layout animation; does nothing when there is no current recycler
     * view.
     */
    public final void startLayoutAnimation() {
        AllAppsRecyclerView target = allAppsContentView.getCurrentRecyclerView();
        if (target != null) {
            target.setAnimation();
            target.scheduleLayoutAnimation();
        }
    }

    /**
     * With the hotseat flag set, tablets inset both the reveal background and a transparent
     * content background by the given amounts and phones use the reveal drawable without insets;
     * without the flag the base class handles it.
     */
    @Override
    public final void setBackgroundInsets(int left, int top, int right, int bottom) {
        if (LauncherFlags.sShowHotseat) {
            if (GridUtils.isTabletLayout()) {
                getRevealView().setBackground(new InsetDrawable(revealDrawable, left, top, right, bottom));
                getContentView().setBackground(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT),
                        left, top, right, bottom));
            } else {
                getRevealView().setBackground(revealDrawable);
            }
        } else {
            super.setBackgroundInsets(left, top, right, bottom);
        }
    }

    /**
     * Points the search results page at the controller's adapter and rebuilds its list wiring; the
     * wiring only runs when the adapter differs from the one already set, so repeated calls with
     * the same controller just reassign the controller. A null controller does nothing.
     */
    public final void setupSearchResultPage(BaseSearchController searchBarController) {
        SearchResultContainerView resultContainer = searchResultContainerView;
        if (searchBarController != null) {
            resultContainer.searchController = searchBarController;
            SearchResultAdapter resultAdapter = searchBarController.getAppsController().searchAdapter;
            if (resultContainer.resultAdapter != resultAdapter) {
                resultContainer.resultAdapter = resultAdapter;
                // The old decoration is removed before one is made for the new adapter, so
                // decorations do not pile up across adapter changes.
                resultContainer.resultRecyclerView.removeItemDecoration(resultContainer.itemDecoration);
                resultContainer.itemDecoration = new AllAppsItemDecoration(resultContainer.resultRecyclerView, resultAdapter);
                resultContainer.resultRecyclerView.addItemDecoration(resultContainer.itemDecoration);
                resultContainer.resultRecyclerView.setLayoutManager(resultAdapter.layoutManager);
                // The results list takes its pool from the drawer container, so it shares the pool
                // sized in the constructor.
                resultContainer.resultRecyclerView.setRecycledViewPool(Launcher.fromContext(resultContainer.getContext()).allAppsContainer.getRecyclerViewPool());
                resultContainer.resultRecyclerView.setAdapter(resultAdapter);
                resultContainer.resultRecyclerView.setItemAnimator(null);
                resultContainer.resultRecyclerView.setHasFixedSize(true);
                DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                itemAnimator.setAddDuration(200);
                itemAnimator.setRemoveDuration(200);
                resultContainer.resultRecyclerView.setItemAnimator(itemAnimator);
                // The mask's top padding is the status bar padding when LauncherUtils2 reports
                // one, else the dp36 dimension; the bottom gets dp3.
                int notchHeight = 0;
                if (LauncherUtils2.hasStatusBarPadding()) {
                    notchHeight = LauncherUtils2.getStatusBarPadding(resultContainer.getContext());
                } else {
                    notchHeight = resultContainer.getResources().getDimensionPixelSize(R.dimen.dp36);
                }
                int bottomHeight = resultContainer.getResources().getDimensionPixelSize(R.dimen.dp3);
                resultContainer.maskView.setPadding(0, notchHeight, 0, bottomHeight);
                resultContainer.maskView.setOnClickListener(resultAdapter.controller);
                SearchResultMaskView maskView = resultContainer.maskView;
                Launcher currentLauncher = MainApplication.getLauncher();
                SearchResultContainerView$1 hintListener = new SearchResultContainerView$1(resultContainer);
                maskView.activity = currentLauncher;
                maskView.hintListener = hintListener;
                maskView.setFrequentUsedAppsColumn(4);
                resultContainer.maskView.setSearchMaskPermissionListener(new SearchResultContainerView$2(resultContainer));
                resultContainer.maskView.setQuickSearchGuideListener(new SearchResultContainerView$3(resultContainer));
                BaseSearchController adapterController = resultAdapter.controller;
                ((RecyclerView) adapterController.searchResultRecyclerView).clearOnScrollListeners();
                if (adapterController.fromHomeScreen) {
                    ((RecyclerView) adapterController.searchResultRecyclerView).addOnScrollListener(adapterController.scrollListener);
                }
                resultContainer.actionBarHolder.removeAllViews();
                View actionBarSearchBox = searchBarController.actionBarSearchBox;
                // A controller with its own action-bar search box gets it placed full width at
                // navigator height, and the list then draws under its padding; without one the
                // holder is hidden and the list clips to its padding.
                if (actionBarSearchBox != null) {
                    resultContainer.actionBarHolder.setVisibility(VISIBLE);
                    resultContainer.actionBarHolder.setAlpha(1f);
                    FrameLayout.LayoutParams actionBarParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, (int) resultContainer.getResources()
                            .getDimension(R.dimen.common_navigator_height));
                    resultContainer.actionBarHolder.addView(actionBarSearchBox, actionBarParams);
                    resultContainer.resultRecyclerView.setClipToPadding(false);
                } else {
                    resultContainer.actionBarHolder.setAlpha(0f);
                    resultContainer.resultRecyclerView.setClipToPadding(true);
                    resultContainer.actionBarHolder.setVisibility(View.GONE);
                }
                resultContainer.resultRecyclerView.addOnScrollListener(new SearchResultContainerView$4(resultContainer));
            }
        }
    }

    @Override
    public void onDropCompleted(DropTarget target, DragGroup d) {
        // the app's icon, hidden while it was dragged, shows again in the drawer
        d.getCurrentView().getContent().setVisibility(VISIBLE);
    }

    /**
     * The first callback only marks suggestions ready and clears the suggestion item; null or
     * empty results later also clear it.
     */
    @Override
    public final void onSuggestResult(io.branch.search.SuggestResult suggestResponse) {
        AppsData appsList = this.alphabeticalAppsList;
        if (!appsList.suggestReady) {
            appsList.updateSuggestItem(-1);
            appsList.suggestReady = true;
            return;
        }
        // An existing item of view type 128 is replaced in place; otherwise the new item goes
        // before the first item of type 64, 32, 4096, 256 or 8, or at the end when there is none.
        if (suggestResponse != null && suggestResponse.suggestions != null && !suggestResponse.suggestions.isEmpty()) {
            int insertIndex = -1;
            for (int i = 0; i < appsList.adapterItems.size(); i++) {
                if (appsList.adapterItems.get(i).viewType == 128) {
                    insertIndex = i;
                    break;
                }
            }
            if (insertIndex != -1) {
                // Replace the existing suggestion item
                AppsData.AppItem item = AppsData.AppItem.asSuggestItem(suggestResponse.suggestions,
                        appsList.context.getString(R.string.suggestions));
                appsList.adapterItems.set(insertIndex, item);
                appsList.searchAdapter.notifyItemChanged(insertIndex);
                return;
            }
            // Scans once for the insertion point and the last type 4096 item, which is removed
            // before the insert. Example: types [2, 64, 2] give index 1; types [2, 2] leave -1, so
            // the item is appended at index 2.
            boolean hasStaleItem = false;
            int staleIndex = -1;
            for (int i = 0; i < appsList.adapterItems.size(); i++) {
                int viewType = appsList.adapterItems.get(i).viewType;
                if (insertIndex == -1 && (viewType == 64 || viewType == 32 || viewType == 4096
                        || viewType == 256 || viewType == 8)) {
                    insertIndex = i;
                }
                if (viewType == 4096) {
                    staleIndex = i;
                    hasStaleItem = true;
                }
            }
            // The removal is reported to the adapter before the insertion so its positions stay in
            // step with adapterItems.
            if (hasStaleItem && staleIndex != -1) {
                appsList.adapterItems.remove(staleIndex);
                appsList.searchAdapter.notifyItemRemoved(staleIndex);
            }
            if (insertIndex == -1) {
                insertIndex = appsList.adapterItems.size();
            }
            AppsData.AppItem item = AppsData.AppItem.asSuggestItem(suggestResponse.suggestions,
                    appsList.context.getString(R.string.suggestions));
            appsList.adapterItems.add(insertIndex, item);
            appsList.searchAdapter.notifyItemRangeInserted(insertIndex, 1);
            return;
        }
        appsList.updateSuggestItem(-1);
    }

    @Override
    public final void onSearchResult(io.branch.search.SearchResult searchResponse) {
        alphabeticalAppsList.setSearchResult(searchResponse);
    }

    /**
     * Null results are ignored; otherwise the model takes the matches for the query, the adapter
     * loads the query's pending intent and the results fade in.
     */
    @Override
    public final void showResults(String query, ArrayList<ComponentKey> apps) {
        if (apps != null) {
            alphabeticalAppsList.setSearchResults(apps, query);
            searchAdapter.loadPendingIntent(query);
            searchBarController.fadeInSearchResults();
        }
    }

    /**
     * Group-aware update: the model builds groups from the list, the content view receives it as
     * individual apps with no intent, then the colour filter row is reloaded.
     */
    public final void updateApps(ArrayList<AppInfo> list) {
        updateAppsWithIntent(list, null);
        refreshColorFilterAsync();
    }

    public final void updateAppsWithIntent(ArrayList<AppInfo> individualApps, Intent intent) {
        alphabeticalAppsList.setAppsWithGroups(individualApps);
        allAppsContentView.setData(null, individualApps, intent);
    }

    /**
     * With hidden apps on, the hidden page's list is updated first and the list then goes through
     * HideAppsUtils.removeHiddenItems before the visible grid is refreshed.
     */
    public final void setAppsWithHideCheck(List<AppInfo> apps) {
        if (HideAppsUtils.isHideAppsEnabled()) {
            updateHideAppsList(apps);
            HideAppsUtils.removeHiddenItems(apps);
        }
        refreshAppsList(apps);
    }

    /**
     * Only animates when the colour filter is enabled: true switches the bar to the filter row,
     * false back to the search box.
     */
    public final void toggleColorFilterView(boolean visible) {
        if (searchBarContainerView.colorFilterEnabled) {
            if (visible) {
                searchBarContainerView.animateToColorFilter();
            } else {
                searchBarContainerView.animateToSearchBox();
            }
        }
    }

    /**
     * Sets the container view padding
     */
    public final void setContentPadding(int l, int t, int r, int b) {
        // The top inset is not applied to the content view itself but handed to the search page,
        // the grid and the hidden page as their own top padding.
        padding.set(l, t, r, b);
        getContentView().setPadding(l, 0, r, b);
        searchResultContainerView.setTopPadding(t);
        allAppsContentView.setContentPaddingTop(t);
        if (hideAppsContainerView != null) {
            hideAppsContainerView.setContentPaddingTop(t);
        }
    }

    /**
     * Gives the list to the model as a filtered set and to the content view, then reloads the
     * colour filter.
     */
    public final void refreshAppsList(List<AppInfo> list) {
        alphabeticalAppsList.setAppsFiltered(list);
        allAppsContentView.setData(list, null, null);
        refreshColorFilterAsync();
    }

    /**
     * Adds a full-size guide over the content on true and removes it on false; each direction does
     * nothing when the guide is already in that state, and showing stores the current time as the
     * guide's show time.
     */
    public final void showHideAppsGuide(boolean show) {
        if (show) {
            if (hideAppsGuideView != null) {
                return;
            }
            hideAppsGuideView = (HideAppsGuideView) LayoutInflater.from(context)
                    .inflate(R.layout.hide_apps_guide_view, null);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) getContentView()).addView(hideAppsGuideView, lp);
            hideAppsGuideView.setUp(this);
            DefaultPrefManager.sInstance.setHideAppsGuideShowTime(System.currentTimeMillis());
        } else {
            if (hideAppsGuideView == null) {
                return;
            }
            ((ViewGroup) getContentView()).removeView(hideAppsGuideView);
            hideAppsGuideView = null;
        }
    }

    /**
     * Reports the content view's animating state; onTouchEvent consumes touches while it is true
     * and toggleSearchBar passes its negation to the search hint.
     */
    public final boolean isCurrentPageAtTop() {
        return allAppsContentView.isAnimating();
    }

    /**
     * Reloads drawer colours from the setting, then redraws the drawer with them.
     */
    @Override
    public final void applyTheme() {
        DrawerColorProvider.sInstance.setupFromSettingMode(launcher);
        refreshAllAppsView();
    }

    /**
     * Must run before searching: it gives the controller the shared model and makes this view
     * receive its search callbacks.
     */
    public final void bindSearchBar() {
        searchBarController.setAppsController(alphabeticalAppsList);
        searchBarController.searchCallback = this;
    }

    /**
     * Typing a visible character while the search box is unfocused and the search type is 0
     * collects it in searchInputText and enters search once the buffer is non-empty. Example:
     * pressing 'a' on the grid enters search; the space bar and keys with no character do not. The
     * event is still passed to super in every case.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!searchBarController.searchBoxInput.isFocused() && searchBarController.getSearchType() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            final int unicodeChar = event.getUnicodeChar();
            final boolean isKeyNotWhitespace = unicodeChar > 0 && !Character.isWhitespace(unicodeChar)
                    && !Character.isSpaceChar(unicodeChar);
            if (isKeyNotWhitespace) {
                boolean gotKey = TextKeyListener.getInstance().onKeyDown(this, searchInputText,
                        event.getKeyCode(), event);
                if (gotKey && searchInputText.length() > 0) {
                    searchBarController.enterSearch();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Updates the search hint with the negation of isCurrentPageAtTop.
     */
    public final void toggleSearchBar() {
        searchBarContainerView.updateSearchHint(!isCurrentPageAtTop());
    }

    public final boolean isSearchResultVisible() {
        return searchResultContainerView.getVisibility() == VISIBLE;
    }

    public final void setColorFilterHidden() {
        searchBarContainerView.switchColorFilter(false);
    }

    /**
     * Registers the one listener for each drawer key; onDetachedFromWindow unregisters it in a
     * single call.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("all_apps_group_apps_switch", preferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("all_apps_color_filter_switch", preferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("predict_app_switch", preferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("hide_apps_switch", preferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("hide_apps_lock_password", preferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("hide_apps_need_to_show_guide_in_drawer", preferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("drawer_ui_mode", preferenceChangeListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        // A pending delayed show is cancelled so it does not run after the view leaves the window.
        removeCallbacks(delayedShowTask);
    }

    /**
     * Order matters: views are found first, the search controller is created once (a second call
     * throws) and initialised with them, updateMode needs the placeholder, the hidden page needs
     * the placeholder and search bar, and refreshAllAppsView last resets state using the
     * controller and, when enabled, the hidden page.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        allAppsViewPlaceholder = (FrameLayout) findViewById(R.id.all_apps_view_placeholder);
        searchBarContainerView = (SearchBarContainerView) findViewById(R.id.search_bar_container);
        searchResultContainerView = (SearchResultContainerView) findViewById(R.id.search_page_container);
        if (searchBarController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        }
        searchBarController = new AllAppsSearchController();
        searchBarController.initialize(alphabeticalAppsList, allAppsViewPlaceholder,
                searchBarContainerView, searchResultContainerView, context, this,
                BranchSearchManager.sInstance.isBranchOpen());
        searchAdapter.controller = searchBarController;
        BranchSearchManager.sInstance.setBranchSwitchChangeListener(() ->
                onBranchSearchChanged());
        updateMode();
        getContentView().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
        searchBarContainerView.setUp(searchBarController, this);
        searchBarContainerView.setParentAllowColorFilter(true);
        if (HideAppsUtils.isHideAppsEnabled()) {
            createHideAppsView();
        }
        if (LauncherFlags.sShowHotseat) {
            getRevealView().setVisibility(View.VISIBLE);
            getContentView().setVisibility(View.VISIBLE);
        }
        refreshAllAppsView();
    }

    /**
     * While shouldInterceptTouch holds, only the swipe is decided here: DOWN records the start
     * point and pointer, MOVE may intercept, and other actions are not intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (shouldInterceptTouch()) {
            HideAppsSwipeController controller = hideAppsController;
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            boolean intercept = false;
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_MOVE) {
                    int pointerId = controller.pointerId;
                    // A MOVE with no tracked pointer, or whose pointer is missing from the event,
                    // is not intercepted.
                    if (pointerId != -1) {
                        int pointerIndex = ev.findPointerIndex(pointerId);
                        if (pointerIndex != -1) {
                            // Example with a slop of 24: dx 30 and dy 10 pass, as 30 > 24 and 15 >
                            // 10; dx 30 and dy 20 fail, as 15 is not above 20.
                            float dx = ev.getX(pointerIndex) - controller.lastX;
                            float absDx = Math.abs(dx);
                            float y = ev.getY(pointerIndex);
                            float absDy = Math.abs(y - controller.startY);
                            // Only intercept a mostly horizontal swipe towards the other page
                            if (absDx > controller.pagingTouchSlop && absDx * 0.5F > absDy) {
                                // On a qualifying move lastX is set one slop from the start in the
                                // swipe's direction; on the grid only rightward moves (dx > 0) are
                                // taken, on the hidden page only leftward ones.
                                controller.lastX = dx > 0.0F ? controller.startX + controller.pagingTouchSlop
                                        : controller.startX - controller.pagingTouchSlop;
                                controller.lastY = y;
                                if (!controller.allAppsContainer.hideViewActive && dx > 0.0F
                                        || controller.allAppsContainer.hideViewActive && dx < 0.0F) {
                                    intercept = true;
                                }
                            }
                        }
                    }
                }
            } else {
                controller.lastX = controller.startX = ev.getX();
                controller.lastY = controller.startY = ev.getY();
                controller.pointerId = ev.getPointerId(0);
            }
            return intercept;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onLongClick(View v) {
        // Drags only start in touch mode, with the drawer visible, the workspace unlocked and
        // loaded (launcher.isCreated()) and no drag running.
        if (!v.isInTouchMode()) {
            return false;
        }
        if (!launcher.isAppsStateVisible() || launcher.workspace.isLocked) {
            return false;
        }
        if (!launcher.isCreated()) {
            return false;
        }
        if (launcher.dragController.isDragging()) {
            return false;
        }
        // Items whose type is not ITEM_TYPE_APPLICATION are refused before any feedback is given.
        AppInfo itemInfo = (AppInfo) v.getTag();
        if (itemInfo != null && itemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
            return false;
        }
        launcher.workspace.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        // In search results the drag gets a plain TouchState; on the grid it gets the TouchState
        // returned when the icon's popup is created.
        TouchState dragOptions = isSearchResultVisible() ?  new TouchState(): PopupContainerWithArrow.createPopup(v);
        Workspace workspace = launcher.workspace;
        if (!(v.getTag() instanceof BaseItemInfo)) {
            String msg = "Drag started with a view that has no tag set. This will cause a crash (issue 11627249) down the line. View: "
                    + v + "  tag: " + v.getTag();
            throw new IllegalStateException(msg);
        }
        // Focus and pressed state are cleared so the icon is not left highlighted; the method
        // returns false even after the drag has started.
        v.clearFocus();
        v.setPressed(false);
        launcher.dragController.startDragView(v, this, 1, dragOptions);
        return false;
    }


    /**
     * Consumes touches inside the content view's header or while it is animating; otherwise the
     * swipe controller handles them when shouldInterceptTouch holds.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (allAppsContentView.isTouchInsideHeader(event) || isCurrentPageAtTop()) {
            return true;
        }

        if (shouldInterceptTouch()) {
            return hideAppsController.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Full rebuild after a mode or grid change: leaves search, recalculates the grid size,
     * re-inflates the content view, recolours it, refreshes the results pool, replaces the hidden
     * page and reapplies the stored padding to the new views; the colour filter is restored last.
     */
    public final void reloadAllAppsView() {
        if (searchBarController != null) {
            if (searchBarController.isSearchResultVisible()) {
                searchBarController.exitSearch(false);
            }
        }
        GridUtils.updateGridSize(MainApplication.getInstance());
        updateMode();
        if (DrawerBackgroundUtils.isCustomBackground()) {
            allAppsContentView.updateTheme();
        } else {
            allAppsContentView.refreshColors();
        }
        searchResultContainerView.refreshRecycledViewPool();
        recreateHideAppsView();
        setContentPadding(padding.left, padding.top, padding.right, padding.bottom);
        restoreColorFilter();
    }

    /**
     * Lighter refresh than reloadAllAppsView: recolours background, search bar and content for a
     * custom or default background, updates the status bar only while the drawer is visible,
     * resets the hidden page, then reloads the colour filter and resets state.
     */
    public final void refreshAllAppsView() {
        updateBackgroundColor();
        refreshCurrentView();
        if (DrawerBackgroundUtils.isCustomBackground()) {
            searchBarContainerView.applyThemeColors();
            allAppsContentView.updateTheme();
        } else {
            searchBarContainerView.applyDrawerColors();
            allAppsContentView.refreshColors();
        }
        if (launcher.isAppsStateVisible()) {
            updateStatusBarStyle();
        }

        if (hideAppsContainerView != null) {
            hideAppsContainerView.resetAll();
        }
        refreshColorFilterAsync();
        resetAllAppsState();
    }

    /**
     * Black in launcher dark mode, the drawer colour otherwise, after DrawerBackgroundUtils
     * applies its transparency.
     */
    public final void updateBackgroundColor() {
        int color = SystemUtil.isLauncherInDarkMode() ? ContextCompat.getColor(getContext(), R.color.black):
                ContextCompat.getColor(getContext(), R.color.drawer_bg_color);
        setAllAppsBackgroundColor(DrawerBackgroundUtils.getTransparencyColor(color));
    }

    /**
     * Stores the colour on the transition controller as well, so it matches the reveal drawable.
     */
    public void setAllAppsBackgroundColor(int color) {
        launcher.allAppsTransitionController.backgroundColor = color;
        setRevealDrawableColor(color);
    }

    /**
     * Same split as setAppsWithHideCheck, but the hidden page gets its full setApps and the
     * visible grid goes through setAppsInShowView.
     */
    public void setApps(List<AppInfo> apps) {
        boolean hideApps = HideAppsUtils.isHideAppsEnabled();
        if (hideApps) {
            setAppsInHideView(apps);
            HideAppsUtils.removeHiddenItems(apps);
        }
        setAppsInShowView(apps);
    }

    public void setAppsInHideView(List<AppInfo> apps) {
        hideAppsContainerView.setApps(apps);
    }

    /**
     * With the colour filter on the filter row is reloaded; otherwise scheduleShowAllApps decides
     * whether the grid is expanded.
     */
    public void setAppsInShowView(List<AppInfo> apps) {
        alphabeticalAppsList.setApps(apps);
        allAppsContentView.setApps(alphabeticalAppsList);
        if (searchBarContainerView.colorFilterEnabled) {
            refreshColorFilterAsync();
        } else {
            scheduleShowAllApps();
        }
    }

    public void setCurrentPosition(int newPos) {
        currentPosition = newPos;
    }

    public View getAllAppsView() {
        return (allAppsContentView != null) ? allAppsContentView.getAllAppsView() : null;
    }

    public BaseSearchController getSearchBarController() {
        return searchBarController;
    }

    public AppsData getAlphabeticalAppsList() {
        return alphabeticalAppsList;
    }

    public RecyclerView.RecycledViewPool getRecyclerViewPool() {
        return recycledViewPool;
    }

    public void setDragController(DragController dragController) {
    }

    public void setInsets(Rect insets) {
    }

    /**
     * Replaces the predictions inside the existing list object, so the list returned by
     * getPredictedApps follows the update; then the model and the frequent-apps row are refreshed.
     */
    public void setPredictedApps(List<ComponentKey> apps) {
        AppsData appsList = this.alphabeticalAppsList;
        appsList.predictedApps.clear();
        appsList.predictedApps.addAll(apps);
        appsList.onPredictedAppsChanged();
        searchBarController.updateFrequentApps();
    }

    @Override
    public View getTouchDelegateTargetView() {
        return this;
    }

    /**
     * Resets the all apps state.
     */
    public final void resetAllAppsState() {
        searchBarController.exitSearch(false);
        if (searchBarContainerView.colorFilterEnabled) {
            searchBarContainerView.selectAllColors(alphabeticalAppsList, true);
        }
        allAppsContentView.scrollToTop();
        // With hidden apps enabled, hideAppsContainerView and hideAppsController are used here
        // without null checks, so they must already exist, as onFinishInflate ensures by creating
        // them before refreshAllAppsView.
        if (HideAppsUtils.isHideAppsEnabled()) {
            hideAppsContainerView.refreshPage();
            hideAppsController.hide(false);
        }
        dismissGuideDialog();
        toggleSearchBar();
    }

    public SearchResultContainerView getSearchResultPageView() {
        return searchResultContainerView;
    }

    public List<ComponentKey> getPredictedApps() {
        return alphabeticalAppsList.predictedApps;
    }

    public View getCurrentPage() {
        return allAppsContentView.getCurrentRecyclerView();
    }

    public int getCurrentPageIndex() {
        return currentPosition;
    }

    /**
     * Records which page is shown and passes the opposite value to the content view as its search
     * state.
     */
    public void setHideView(boolean isHideViewShown) {
        hideViewActive = isHideViewShown;
        allAppsContentView.onSearchStateChanged(!isHideViewShown);
    }

    /**
     * Inflates the hidden page invisible, gives it the stored top padding and inserts it at the
     * placeholder's index, which draws it beneath the grid; a new swipe controller is then bound
     * to this view, the page, the placeholder and the search bar.
     */
    public final void createHideAppsView() {
        hideAppsContainerView = (HideAppsContainerView) LayoutInflater.from(context)
                .inflate(R.layout.hide_apps_container_view, null);
        hideAppsContainerView.setVisibility(View.INVISIBLE);
        hideAppsContainerView.setUpView(this);
        hideAppsContainerView.setContentPaddingTop(padding.top);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int contentViewIndex = ((RelativeLayout) getContentView()).indexOfChild(allAppsViewPlaceholder);
        ((RelativeLayout) getContentView()).addView(hideAppsContainerView, contentViewIndex, lp);

        hideAppsController = new HideAppsSwipeController(context);
        hideAppsController.bindViews(this, hideAppsContainerView, allAppsViewPlaceholder, searchBarContainerView);
    }

    @Override
    public final void onDragCanceled(DragGroup dragObject) {

    }

    /**
     * Shows at most one guide per call: the branch guide when it should show and the device has no
     * notch or its nav bar is not hidden; else the drag tap target in its second stage when quick
     * search is closed and no new-feature tag is pending; else, with quick search closed, the
     * hidden-apps guide is shown or removed.
     */
    public final void updateBranchSearchGuide() {
        boolean shouldShowGuide = BranchSearchGuide.shouldShowGuide();
        if (shouldShowGuide && (!LauncherUtils2.hasNotch(context)
                || LauncherUtils2.hasNotch(context) && !LauncherUtils2.isHideNavBar())) {
            if (branchSearchGuide == null) {
                branchSearchGuide = BranchSearchGuide.inflateGuide(context);
                branchSearchGuide.bindView(SystemUtil.isLauncherInLightMode(),
                        new BranchSearchGuide.GuideListener() {
                            @Override
                            public void onClose() {
                                removeBranchSearchGuide(false);
                                AnalyticsEvent.create("Branch_Search_Guide_Close").track();
                            }

                            @Override
                            public void onAction() {
                                if (branchSearchGuide == null) {
                                    return;
                                }
                                // Without the privacy box ticked, a bottom dialog asks for consent
                                // first and its agree button ticks the box and enables search;
                                // with it ticked search is enabled straight away.
                                if (!branchSearchGuide.privacyCheckBox.isChecked()) {
                                    CheckBox privacyCheckBox = branchSearchGuide.getPrivacyCheckBox();
                                    guideDialog = CommonDialog.create(new CommonDialog.Builder(context)
                                            .setTitle(R.string.guide_privacy_dialog_title)
                                            .setContentRes(R.string.branch_search_guide_privacy)
                                            .setDimAmount2(0.6f)
                                            .setBottomGravity()
                                            .setNegativeButton(R.string.btn_cancel, null)
                                            .setPositiveButton(R.string.btn_agree,
                                                    v -> onBranchGuideAgreed(privacyCheckBox, v))
                                            .params);
                                    guideDialog.show();
                                    TextView contentText = guideDialog.contentView.findViewById(R.id.txt_content);
                                    // Makes the links in the dialog text respond to taps, opened
                                    // through BranchSearchGuide's web view setup.
                                    contentText.setMovementMethod(LinkMovementMethod.getInstance());
                                    BranchSearchGuide.setTextLinkOpenWithWebView(launcher, contentText, SystemUtil.isLauncherInLightMode());
                                } else {
                                    enableBranchSearch();
                                    AnalyticsEvent.create("Branch_Search_Guide_Open").track();
                                }

                            }
                        });
                BranchSearchGuide.setTextLinkOpenWithWebView(launcher, branchSearchGuide.getPrivacyTextView(),
                        SystemUtil.isLauncherInLightMode());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup) getContentView()).addView(branchSearchGuide, lp);
                AnalyticsEvent.create("Branch_Search_Guide_Show").track();
            }
        } else if (allAppsContentView != null && DragIconGuideHelper.isSecondGuideStage() &&
                (tapTargetView == null || !tapTargetView.isVisible()) &&
                !BranchSearchManager.sInstance.isQuickSearchOpen() &&
                !BranchSearchManager.sInstance.shouldShowNewFeatureForQuickSearch()) {
            tapTargetView = DragIconGuideHelper.createDragIconGuide(this);
            DragIconGuideHelper.incrementGuideCount();
        } else if (!BranchSearchManager.sInstance.isQuickSearchOpen()) {
            boolean shouldShowDot = HideAppsUtils.shouldShowGuide() &&
                    !BranchSearchManager.sInstance.shouldShowNewFeatureForQuickSearch();
            showHideAppsGuide(shouldShowDot);
        }
        // The search mask animation is refreshed after whichever guide branch ran, when the
        // controller and its helper exist.
        if (searchBarController != null && searchBarController.maskAnimHelper != null) {
            searchBarController.maskAnimHelper.refresh();
        }
    }

    /**
     * Each opening counts towards the drag guide, which the second stage shows; the guides are
     * offered once the grid is laid out.
     */
    public final void onDrawerShown() {
        if (allAppsContentView != null) {
            allAppsContentView.refreshSettingTip();
        }
        if (!DragIconGuideHelper.isSecondGuideStage()) {
            DragIconGuideHelper.incrementGuideCount();
        }
        post(this::updateBranchSearchGuide);
        // The hidden page is told it is shown only when it is the active page.
        if (hideAppsContainerView != null) {
            if (hideViewActive) {
                hideAppsContainerView.onShow();
            }
        }
    }


    /**
     * Dismisses the tap target and the hidden-apps guide, and removes the branch guide with
     * skipClose true so hiding the drawer does not bring up the next guide.
     */
    public final void onDrawerHidden() {
        if (allAppsContentView != null) {
            allAppsContentView.onHide();
            if (tapTargetView != null && tapTargetView.isVisible()) {
                tapTargetView.dismiss(true);
                tapTargetView = null;
            }
        }
        showHideAppsGuide(false);
        removeBranchSearchGuide(true);
    }

    /**
     * Brings the colour filter row back on page 0 when it is enabled, and offers the tap target
     * guide when quick search is open.
     */
    @Override
    public final void onSearchCleared() {
        if (searchBarContainerView.colorFilterEnabled && currentPosition == 0) {
            searchBarContainerView.switchColorFilter(true);
        }
        if (BranchSearchManager.sInstance.isQuickSearchOpen()) {
            showTapTargetGuide();
        }
    }

    @Override
    public final void onSearchEntered() {
    }


    /**
     * Clears the model's results, fades the list out and empties the typed-key buffer with its
     * spans, putting the cursor back at 0 for the next typed search.
     */
    @Override
    public final void onSearchExiting() {
        alphabeticalAppsList.setSearchResults(null, "");
        searchBarController.fadeOutSearchResults();
        searchInputText.clear();
        searchInputText.clearSpans();
        Selection.setSelection(searchInputText, 0);
    }

    /**
     * True only when the hidden page exists and its content container reports content showing.
     */
    public final boolean isHideAppsLocked() {
        return hideAppsContainerView != null && hideAppsContainerView.contentContainer.isContentShowing();
    }

    /**
     * Synchronized on this view. With no colour selected the grid is expanded 300 ms later through
     * delayedShowTask; with a colour selected it is collapsed at once.
     */
    public final synchronized void scheduleShowAllApps() {
        if (!isColorFilterActive()) {
            postDelayed(delayedShowTask, 300);
        } else {
            allAppsContentView.setDrawerExpanded(false);
        }
    }

    /**
     * Posted by scheduleShowAllApps and removed in onDetachedFromWindow.
     */
    private Runnable delayedShowTask = new Runnable() {
        @Override
        public final void run() {
            allAppsContentView.setDrawerExpanded(true);
        }
    };

    /**
     * Active means the filter is enabled and a type other than 0, the value used when the filter
     * is switched off, is selected.
     */
    public final boolean isColorFilterActive() {
        return searchBarContainerView.colorFilterEnabled && searchBarContainerView.getSelectedColorType() != 0;
    }

    /**
     * Captures the selected type before the asynchronous load so applyColorFilter can reselect it
     * once the new types arrive; does nothing while the filter is disabled.
     */
    public final void refreshColorFilterAsync() {
        if (searchBarContainerView.colorFilterEnabled) {
            int lastColorType = searchBarContainerView.getSelectedColorType();
            IconDecorator.getColorTypes(alphabeticalAppsList.apps)
                    .subscribe(
                            colorTypes -> applyColorFilter(lastColorType, colorTypes),
                            error -> printThrowable(error)
                    );
        }
    }

    /**
     * Drawer layouts chosen by updateMode from the grouping preference.
     */
    public enum Mode {
        NORMAL,
        CATEGORY
    }
}
