/*
 * Hosts the categorised app drawer: a pager of category pages under a scrolling tab strip, a
 * settings button, a tip view and an in-place category editor. Category lists come from the
 * presenter's asynchronous load, which category events, game-flow preference changes and app
 * changes trigger. Each result arrives on the main thread, gets the optional game-flow page
 * inserted at index 1, and is pushed into the pager adapter and the tab adapter, which share one
 * list. setUp must run after inflation and before setApps or any callback that touches the
 * navigator, adapters or editor. A page-change listener keeps tabs, the search-bar morph, page
 * activation, the guide overlay and game-flow timing in step with the pager.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.gamebooster.analytics.AnalyticsTracker;
import com.miui.home.gamebooster.prefs.BannerSettings;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.allapps.adapter.AllAppsPagerAdapter;
import com.miui.home.launcher.allapps.adapter.CategoryNavigatorAdapter;
import com.miui.home.launcher.allapps.category.AppChooseAdapter;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.category.CategoryAppChooseHeaderView;
import com.miui.home.launcher.allapps.category.CategoryAppChooseView;
import com.miui.home.launcher.allapps.category.CategoryEvent;
import com.miui.home.launcher.allapps.category.CategoryGuideView;
import com.miui.home.launcher.allapps.category.CategoryTracker;
import com.miui.home.launcher.allapps.magicindicator.MagicIndicator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.miui.home.launcher.allapps.model.AllAppsCategoryVO;
import com.miui.home.launcher.allapps.model.CategoryVO;
import com.miui.home.launcher.allapps.model.SimpleCategoryVO;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.PrefChangeNotifier;
import com.miui.home.launcher.search.SearchBarContainerView;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.DensityUtils;
import com.miui.home.launcher.util.ListValueMap;
import com.miui.home.launcher.util.NavigationUtils;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CustomViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Must be inflated from a layout that holds the pager, settings button, tip view and indicator ids
 * looked up in onFinishInflate and setUp; finding any of them missing leaves a null field that
 * later calls dereference.
 */
public class AllAppsCategoryContainerView extends LinearLayout
        implements AllAppsContainerCallbacks, AllAppsCategoryListener {

    public static final Integer SPECIAL_CATE_ID = -201;
    /**
     * Id of the synthetic first page holding every app; analytics reports it as 0, and the editor
     * refuses to open it.
     */
    public static final Integer ALL_APPS_CATE_ID = -101;

    private MagicIndicator magicIndicator;
    private CustomViewPager viewPager;
    private AllAppsPagerAdapter allAppsPagerAdapter;
    /**
     * After setApps this list object is the pager adapter's items and the tab adapter's
     * categories. onCategoriesUpdated refills it in place so both adapters see the new contents,
     * while setApps replaces the reference and reassigns both adapters.
     */
    private List<CategoryVO> categoryItems = new ArrayList<>();
    /**
     * Last scroll state the pager reported; isAnimating is true whenever it is not idle.
     */
    private int state = ViewPager.SCROLL_STATE_IDLE;
    private TypefaceIconView settingButton;
    private Context context;
    private CommonNavigator navigator;
    private CategoryNavigatorAdapter categoryAdapter;
    /**
     * True from a tab click until the pager next goes idle; while set, onPageScrolled skips the
     * search-bar morph, so only hand swipes drive it.
     */
    private boolean pageSwitching = false;
    private CategoryEditController categoryChooser;
    private AllAppsContainerView allAppsContainer;
    private AllAppsCategoryView categoryPresenter;
    private View tipView;
    private View magicIndicatorContainer;
    /**
     * Last offset seen while page 0 was scrolled by hand, from 0 on page 0 to 1 on page 1;
     * isPageTransitioning reads it.
     */
    private float pageOffset = 0.0f;
    private CategoryGuideView categoryGuideView;
    /**
     * Re-read from preferences in refreshSettingTip and cleared once the guide has been shown, so
     * the overlay appears at most once per refresh.
     */
    private boolean showCategoryGuide;
    /**
     * Start of the current game-flow visit in milliseconds; 0 means no visit is being timed.
     */
    private long gameFlowStartTime = 0;
    /**
     * Created lazily and reused, so every rebuilt list carries the same game-flow item instance.
     */
    private SimpleCategoryVO gameFlowCategoryItem;
    private PrefChangeNotifier gameFlowPrefListener;

    public AllAppsCategoryContainerView(Context context) {
        this(context, null);
    }

    public AllAppsCategoryContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The presenter is built before any child view exists; attachView gives it a reference
        // back to this view so it can call onAllAppsChanged and the other listener methods.
        this.context = context;
        // 初始化滚动栏的Presenter
        categoryPresenter = new AllAppsCategoryView(getContext(),
                AppCategoryManager.sInstance.getCategoryModel());
        categoryPresenter.attachView(this);

        categoryAdapter = new CategoryNavigatorAdapter(context);
        // Tab clicks arrive with the tab index, which equals the pager position because both
        // adapters show the same list.
        categoryAdapter.categoryClickListener =
                this::switchToCategory;

        // Registered for both game-flow keys in onAttachedToWindow; any change reloads all
        // categories, which adds or drops the game-flow page through withGameFlowItem.
        gameFlowPrefListener = new PrefChangeNotifier(null) {
            @Override
            public final void onPrefChanged(String key) {
                handleCategoryEvent(null);
            }
        };
    }

    @Override
    public void setApps(AppsData allAppsData) {
        // The presenter's map is reset to the single top entry, so cached controllers of other
        // categories are dropped until categories load again.
        this.categoryPresenter.categoryViewMap.clear();
        this.categoryPresenter.categoryViewMap
                .put(AllAppsCategoryView.TOP_CATEGORY_ID, allAppsData);

        // Rebuilds the page list with only the all-apps page, plus game flow at index 1 when
        // enabled; category pages arrive later through onCategoriesUpdated.
        categoryItems.clear();
        final AllAppsCategoryVO allApps = new AllAppsCategoryVO(new Category(
                ALL_APPS_CATE_ID, ""), allAppsData);
        categoryItems.add(allApps);
        categoryItems = withGameFlowItem(categoryItems);

        // Needs the pager adapter and navigator created in setUp; setUp calls this as its last
        // step, which keeps that order.
        allAppsPagerAdapter.items = categoryItems;
        categoryAdapter.categories = categoryItems;
        allAppsPagerAdapter.notifyDataSetChanged();
        // A null app list still resets the pages but leaves the presenter's app data untouched;
        // the true flag differs from setData, which passes false.
        if (allAppsData.apps != null) {
            this.categoryPresenter.updateApps(allAppsData.apps, true);
        }

        navigator.notifyDataSetChanged();
    }

    @Override
    public void setUp(AppsData allAppsData,
            AllAppsContainerView rootLayout) {
        this.allAppsContainer = rootLayout;
        magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicatorContainer =  findViewById(R.id.magic_indicator_container_view);
        // The pager adapter receives a scroll listener bound to the tab header container.
        allAppsPagerAdapter = new AllAppsPagerAdapter(context, rootLayout,
                new HeaderElevationScrollListener(magicIndicatorContainer));
        viewPager.setAdapter(allAppsPagerAdapter);
        navigator = new CommonNavigator(context);
        navigator.setStartPadding(
                (int) this.getResources().getDimension(R.dimen.dp16));
        // The tab adapter first gets the current list; setApps below replaces it with the rebuilt
        // one.
        categoryAdapter.categories = categoryItems;
        navigator.setAdapter(categoryAdapter);
        magicIndicator.setNavigator(navigator);

        // Added before setApps so that the first data load is already tracked by the listener.
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Cancel and save both reset the editor and toggle the drawer search bar back; save first
        // hands the edited selection to the presenter, which owns persisting it.
        categoryChooser = new CategoryEditController(this, rootLayout);
        CategoryAppChooseView.ActionListener chooseActionListener
                = new CategoryAppChooseView.ActionListener() {
            @Override
            public final void onCancel() {
                categoryChooser.resetEditState();
                rootLayout.toggleSearchBar();
            }

            @Override
            public final void onSave(Category category, boolean isAddOrUpdate,
                    ArrayList<ComponentKey> cb) {
                categoryPresenter.updateCategoryApps(category, isAddOrUpdate, cb);
                categoryChooser.resetEditState();
                rootLayout.toggleSearchBar();
            }
        };
        categoryChooser.chooseView.setActionListener(chooseActionListener);
        // Loads the initial data only after every adapter and listener exists.
        setApps(allAppsData);
    }

    /**
     * Ignores taps on the current tab and taps made while a hand swipe of page 0 is between 5% and
     * 95% of the way across.
     */
    private void switchToCategory(int pos, Category category) {
        if (viewPager.getCurrentItem() == pos) {
            return;
        }
        if (isPageTransitioning()) {
            return;
        }
        // Set before the pager moves so the scroll callbacks of this animated switch do not morph
        // the search bar; cleared when the pager goes idle.
        pageSwitching = true;

        // With the early returns above, isPageTransitioning is false here, so this reduces to:
        // from page 0 to any later page, hide the colour filter; from a later page to page 0, show
        // it; between later pages, do nothing. For example current 0 to pos 2 hides it, current 3
        // to pos 0 shows it, current 2 to pos 4 leaves it.
        if (viewPager.getCurrentItem() == 0 && !isPageTransitioning()
                || pos != 0) {
            if ((viewPager.getCurrentItem() == 0 || isPageTransitioning())
                    && pos > 0) {
                allAppsContainer.toggleColorFilterView(false);
            }
        } else {
            // switch from other pages to the first page
            allAppsContainer.toggleColorFilterView(true);
        }

        viewPager.setCurrentItem(pos);
        // The all-apps id -101 is reported as 0; any other id, such as 7, is reported unchanged.
        int cateId =
                category.cateId == ALL_APPS_CATE_ID ? 0 : category.cateId;
        AnalyticsEvent.create("Click_App_Category")
                .put("category_id", cateId).commit();
    }

    /**
     * Returns a new list and never changes the input. The input must hold at least one item, since
     * inserting at index 1 into an empty list throws; -2 is the id that the rest of the code
     * checks to recognise the game-flow page.
     */
    private List<CategoryVO> withGameFlowItem(List<CategoryVO> items) {
        List<CategoryVO> result = new ArrayList<>();
        result.addAll(items);
        if (isGameFlowEnabled()) {
            if (gameFlowCategoryItem == null) {
                gameFlowCategoryItem = new SimpleCategoryVO(
                        new Category(-2,
                                context.getResources().getString(R.string.game_flow)));
            }
            result.add(1, gameFlowCategoryItem);
        }
        return result;
    }

    /**
     * Refills the shared list in place, then installs the long-click hook that opens the editor
     * for a pager position.
     */
    private void onCategoriesUpdated(long startTime, List<CategoryVO> cls) {
        this.categoryItems.clear();
        this.categoryItems.addAll(withGameFlowItem(cls));
        this.allAppsPagerAdapter.longClickListener = pos -> selectCategoryAt(pos);
        this.allAppsPagerAdapter.notifyDataSetChanged();
        // Posted so that page activation runs on a later main-loop turn, after the pager has had a
        // chance to rebuild its children for the new data.
        post(this::refreshCategories);

        this.categoryAdapter.categories = categoryItems;
        this.navigator.notifyDataSetChanged();
        new StringBuilder("onAppCategoryUpdate :").append(System.currentTimeMillis() - startTime);
    }

    @SensorsDataInstrumented
    private void onSettingClick(View v) {
        // Opening settings also hides the settings tip for good; the click is then reported to the
        // analytics SDK.
        NavigationUtils.openSettings(getContext());
        DefaultPrefManager.sInstance.hideSettingsTip();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * A null event means a full reload, used for preference changes, app changes and resets. A
     * type-2 event with a category first drops that category's cached controller so the reload
     * cannot reuse it.
     */
    private void handleCategoryEvent(CategoryEvent event) {
        if (event != null && event.type == 2 && event.category != null) {
            int cateId = event.category.cateId;
            if (categoryPresenter.categoryViewMap != null) {
                categoryPresenter.categoryViewMap.remove(Integer.valueOf(cateId));
            }
        }
        // Captured here so the result handler can measure how long the load took.
        long startTime = System.currentTimeMillis();
        // Results are observed on the main thread because onCategoriesUpdated touches views; a
        // failure is only logged and the current pages stay as they were.
        categoryPresenter
                .loadCategoriesAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(allCls -> onCategoriesUpdated(startTime, allCls),
                        throwable -> logError(throwable));
    }

    private static void logError(Throwable throwable) {
        Log.e("AllAppsCategoryView", " error:" + throwable.getMessage());
    }

    /**
     * The position indexes the same list the pager shows; openCategoryEdit then ignores the
     * all-apps and game-flow pages.
     */
    private void selectCategoryAt(int pos) {
        CategoryVO item = categoryItems.get(pos);
        openCategoryEdit(item);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach creates a new subscription and stores it on the presenter, where
        // onDetachedFromWindow disposes of it.
        categoryPresenter.loadDisposable = categoryPresenter.categoryManager
                .subscribeEvents(event -> handleCategoryEvent(event));
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener(
                "game_flow_switch", gameFlowPrefListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener(
                "game_flow_remote_config", gameFlowPrefListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Assumes an attach happened first; loadDisposable is only assigned in onAttachedToWindow.
        if (!categoryPresenter.loadDisposable.isDisposed()) {
            categoryPresenter.loadDisposable.dispose();
        }
        // Unregistered by listener, covering both keys it was registered for.
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(gameFlowPrefListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setUp relies on viewPager being found here, so inflation must finish before setUp is
        // called.
        viewPager = findViewById(R.id.all_apps_viewpager);
        settingButton = findViewById(R.id.all_apps_category_setting_btn);
        settingButton.setOnClickListener(V -> onSettingClick(V));
        tipView = findViewById(R.id.tip_view);
    }

    /**
     * Prefers the page the adapter marks as current; otherwise falls back to the first attached
     * child, which is null when the pager has no children.
     */
    private AllAppsPageCallback getCurrentPageView() {
        AllAppsPageCallback allAppsRecyclerView = (AllAppsPageCallback) allAppsPagerAdapter
                .currentView;
        if (allAppsRecyclerView != null) {
            return allAppsRecyclerView;
        } else {
            return (AllAppsPageCallback) viewPager.getChildAt(0);
        }
    }

    @Override
    public final void onRecycle() {
        // Removes pageChangeListener too, so the tabs, search bar and page activation stop
        // following the pager afterwards.
        viewPager.clearOnPageChangeListeners();
    }

    /**
     * Applies changed apps to every cached category page except the top one, then refreshes the
     * all-apps list.
     */
    @Override
    public final void setData(List<AppInfo> allApps,
            ArrayList<AppInfo> updateAppInfos, Intent appIntent) {
        if (updateAppInfos != null) {
            AllAppsCategoryView presenter = this.categoryPresenter;
            Set<Integer> cateIds = presenter.categoryViewMap.keySet();
            // Iterates over a copy of the keys so the presenter's map may change during the loop
            // without breaking iteration.
            Iterator<Integer> iterator = new HashSet<>(cateIds).iterator();
            boolean anyEmpty = false;
            while (iterator.hasNext()) {
                Integer cateId = iterator.next();
                if (!Objects.equals(cateId, AllAppsCategoryView.TOP_CATEGORY_ID)) {
                    AllAppsCategoryController data = presenter.getCategoryViewForId(cateId);
                    boolean empty;
                    // A category without a controller counts as not empty, so it never triggers a
                    // reload.
                    if (data == null) {
                        empty = false;
                    } else {
                        data.applyUpdates(updateAppInfos);
                        empty = data.items.size() == 0;
                        // When a page empties after a valid app intent and the category map holds
                        // no apps for that id, the category is added back when custom categories
                        // are enabled and removed otherwise.
                        if (empty && AllAppsCategoryView.isValidAppIntent(appIntent)) {
                            ListValueMap<Integer, ComponentKey> categoryApps =
                                    presenter.categoryManager.getComponentCategoryMap();
                            boolean hasApps = categoryApps.getValues(cateId) != null
                                    && categoryApps.getValues(cateId).size() > 0;
                            if (!hasApps) {
                                if (presenter.categoryManager.isCustomCategoryEnabled()) {
                                    presenter.categoryManager.addCategory(cateId);
                                } else {
                                    presenter.categoryManager.removeCategory(cateId);
                                }
                            }
                        }
                    }
                    // One emptied page is enough to reload every category through the presenter's
                    // view, which is this container.
                    anyEmpty |= empty;
                }
            }
            if (anyEmpty) {
                presenter.view.onAllAppsChanged();
            }
        }

        if(allApps != null) {
            // The false flag differs from setApps, which passes true for the same call.
            this.categoryPresenter.updateApps(allApps, false);
        }
    }

    @Override
    public final void setContentPaddingTop(int padding) {
        // Only the top padding changes; the other three sides keep their current values.
        this.setPadding(this.getPaddingLeft(), padding, this.getPaddingRight(), this.getPaddingBottom());
    }

    @Override
    public final void onHide() {

    }

    @Override
    public final void onSearchStateChanged(boolean active) {
        AllAppsPageCallback allAppsRecyclerView = getCurrentPageView();
        // Only activation is forwarded; deactivating search leaves the page unchanged.
        if (allAppsRecyclerView != null && active) {
            allAppsRecyclerView.onEditModeChanged(true);
        }
    }

    @Override
    public final boolean isTouchInsideHeader(MotionEvent e) {
        // The hit area is the header's on-screen visible rectangle grown 10dp upward; at a density
        // of 3, a header top at 200px becomes 170px.
        Rect rect = new Rect();
        magicIndicatorContainer.getGlobalVisibleRect(rect);
        rect.top -= DensityUtils.dpToPx(10.0f);
        return rect.contains((int) e.getX(), (int) e.getY());
    }

    @Override
    public final void scrollToTop() {
        // Jumps to the first page without animation before resetting every attached page.
        viewPager.setCurrentItem(0, false);
        int count = viewPager.getChildCount();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                View view = viewPager.getChildAt(i);
                if (view instanceof AllAppsNormalContainerView) {
                    AllAppsNormalContainerView normalView =
                            ((AllAppsNormalContainerView) view);
                    normalView.getCurrentRecyclerView().scrollToTop();
                } else if (view instanceof GameFlowViewContainer) {
                    GameFlowViewContainer gameFlowView =
                            (GameFlowViewContainer) view;
                    // Setting the flag to true and then to false guarantees the final call changes
                    // it, which makes the game-flow list lay itself out again from the top.
                    if (!gameFlowView.listView.isStackFromBottom()) {
                        gameFlowView.listView.setStackFromBottom(true);
                    }
                    gameFlowView.listView.setStackFromBottom(false);
                    // The banner reloads only when the last refresh is older than the interval;
                    // otherwise the list is only rebound.
                    if (System.currentTimeMillis() - BannerSettings.getLastRefreshTime()
                            > BannerSettings.REFRESH_INTERVAL) {
                        gameFlowView.presenter.bannerPresenter.load();
                    } else {
                        gameFlowView.adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Scrolls the tab strip back to its start so the first tab is visible.
        if (navigator.scrollView != null) {
            navigator.scrollView.scrollTo(0, 0);
        }
        // Ends any running game-flow visit, since the pager now sits on page 0.
        reportGameFlowDuration();
    }

    @Override
    public final void setDrawerExpanded(boolean active) {
        AllAppsPageCallback page = getCurrentPageView();
        if (page != null) {
            page.onEditModeChanged(active);
        }
    }

    @Override
    public final void refreshSettingTip() {
        AllAppsPageCallback page = getCurrentPageView();
        if (page != null) {
            // The current page is activated before the tip visibility and guide flag are read from
            // preferences.
            page.onEditModeChanged(true);
        }
        boolean isSettingsTipVisible = DefaultPrefManager.sInstance
                .needShowSettingTip();

        tipView.setVisibility(
                isSettingsTipVisible ? View.VISIBLE : View.GONE);
        showCategoryGuide =
                DefaultPrefManager.sInstance.needShowCustomCategoryGuideView();
    }

    @Override
    public final void onReset() {
        // Closes the guide overlay and the editor, then restores the drawer search bar.
        removeCategoryGuide();
        categoryChooser.resetEditState();
        allAppsContainer.toggleSearchBar();
    }

    @Override
    public final boolean isAnimating() {
        return state != ViewPager.SCROLL_STATE_IDLE;
    }

    @Override
    public final void updateBackgroundColor() {
        // Clearing and re-setting the same adapter makes the navigator bind it anew after the
        // colour change.
        navigator.setAdapter(null);
        navigator.setAdapter(categoryAdapter);

        // With a transparent drawer all three views turn transparent; otherwise the container and
        // tab header use the category background and the pager uses the all-apps background.
        if (DrawerBackgroundUtils.hasTransparency()) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            magicIndicatorContainer
                    .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            viewPager.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_drawer_bg_category));
            magicIndicatorContainer
                    .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_drawer_bg_category));
                viewPager.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.all_apps_container_bg));
        }
        // The editor's header and background follow the same transparency rule as the container.
        this.categoryChooser.headerView.setBackgroundColor(
                DrawerBackgroundUtils.hasTransparency() ? ContextCompat.getColor(this.categoryChooser.headerView.context, R.color.transparent) :
                        ContextCompat.getColor(this.categoryChooser.headerView.context, R.color.color_drawer_bg_category)
        );
        CategoryEditPresenter presenter = this.categoryChooser.presenter;
        if (DrawerBackgroundUtils.hasTransparency()) {
            presenter.backgroundView.setBackgroundColor(ContextCompat.getColor(presenter.context, R.color.transparent));
        } else {
            presenter.backgroundView.setBackgroundColor(ContextCompat.getColor(presenter.context, R.color.color_drawer_bg_category));
        }
    }

    @Override
    public final void refreshColors() {
        // Takes its colours from DrawerColorProvider, while updateTheme takes them from theme
        // resources.
        this.settingButton.setPatternColor(DrawerColorProvider.sInstance.getSettingBtnPatternColor());
        if (this.categoryItems != null && this.categoryItems.size() > 0) {
            for (CategoryVO vo : this.categoryItems) {
                if (vo instanceof AllAppsCategoryVO) {
                    AllAppsCategoryVO allVO = (AllAppsCategoryVO) vo;
                    allVO.dataSource.titleColor = DrawerColorProvider.sInstance.getIconColorStateList();
                }
            }
        }
        // Every attached page gets the hidden callback; each child must implement
        // AllAppsPageCallback or the cast throws.
        for (int i = 0; i < viewPager.getChildCount(); i ++) {
            ((AllAppsPageCallback) viewPager.getChildAt(i)).onAllAppsHidden();
        }
        CategoryEditPresenter presenter = this.categoryChooser.presenter;
        presenter.titleView.setTextColor(DrawerColorProvider.sInstance.getIconColorStateList());
        presenter.subtitleView.setTextColor(DrawerColorProvider.sInstance.getIconColorStateList());
        presenter.searchAdapter.titleColor = DrawerColorProvider.sInstance.getIconColorStateList();

        CategoryAppChooseHeaderView headerView = this.categoryChooser.headerView;
        headerView.setIconColor(DrawerColorProvider.sInstance.getIconColorStateList());
        int hintColorRes;
        int lineColorRes;
        // Dark launcher mode uses black alpha colours for the editor hint and underline, light
        // mode uses white ones.
        if (SystemUtil.isLauncherInDarkMode()) {
            hintColorRes = R.color.alpha40black;
            lineColorRes = R.color.alpha70black;
        } else {
            hintColorRes = R.color.alpha40white;
            lineColorRes = R.color.alpha70white;
        }
        headerView.editText.setTextColor(DrawerColorProvider.sInstance.getIconColorStateList());
        headerView.editText.setHintTextColor(ContextCompat.getColor(headerView.getContext(), hintColorRes));
        headerView.bottomLine.setBackgroundColor(ContextCompat.getColor(headerView.getContext(), lineColorRes));
        headerView.clearButton.setImageTintList(DrawerColorProvider.sInstance.getIconColorStateList());

        AppChooseAdapter chooseAdapter = this.categoryChooser.chooseView.adapter;
        chooseAdapter.itemTextColorStateList = DrawerColorProvider.sInstance.getIconColorStateList();
        chooseAdapter.splitTextColorStateList = DrawerColorProvider.sInstance.getIconColorStateList();
        // The split text colour follows the background lightness, independent of the dark-mode
        // choice above.
        chooseAdapter.splitTextColor = ThemeUtils.isLightBackground()
                ? ContextCompat.getColor(chooseAdapter.context, R.color.all_apps_text_light_bg)
                : ContextCompat.getColor(chooseAdapter.context, R.color.all_apps_text_dark_bg);
        chooseAdapter.notifyDataSetChanged();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Position last selected, read when the pager goes idle to find the category now showing.
        private int selectedPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A NaN offset is ignored for the tabs and the morph, but the pending header animation
            // below still runs.
            if (!Float.isNaN(positionOffset)) {
                if (magicIndicator.navigator != null) {
                    magicIndicator.navigator.onPageScrolled(position, positionOffset);
                }

                // The search bar morphs only during hand swipes that involve page 0, with the
                // offset running from 0 on page 0 to 1 on page 1.
                if (!pageSwitching) {
                    if (position == 0) {
                        updateSearchBar(positionOffset);
                        pageOffset = positionOffset;
                    }
                }
            }
            if (allAppsContainer != null && allAppsContainer.searchBarContainerView != null) {
                SearchBarContainerView searchBar = allAppsContainer.searchBarContainerView;
                // A header animation queued on the search bar runs on the next scroll callback.
                if (searchBar.headerAnim != null && searchBar.headerAnim.pending) {
                    searchBar.headerAnim.run();
                }
            }

            // deactivate all pages once a drag actually moves the pager
            if (isDragging) {
                // isDragging is cleared here, so pages are deactivated once per drag; the idle
                // callback activates the current page again.
                if (Math.abs(positionOffset) > 0.0f) {
                    for (int i = 0; i < viewPager.getChildCount(); i ++) {
                        AllAppsPageCallback page = (AllAppsPageCallback) viewPager.getChildAt(i);
                        if (page != null) {
                            page.onEditModeChanged(false);
                        }
                    }
                    isDragging = false;
                }
            }
        }

        // Set when a drag begins and cleared on the first moving scroll or on idle.
        private boolean isDragging = false;

        @Override
        public void onPageSelected(int position) {
            if (magicIndicator.navigator != null) {
                magicIndicator.navigator.onPageSelected(position);
            }
            // The root container is told about every selection, including programmatic ones.
            allAppsContainer.setCurrentPosition(position);
            selectedPosition = position;
            // With no SimpleCategoryVO in the list, any page other than 0 shows the guide; with
            // one, position 1 is the game-flow page, so only positions above 1 show it. For
            // example, with game flow on, selecting page 1 shows nothing and page 2 shows the
            // guide.
            if (showCategoryGuide) {
                boolean hasSpecialCategory = false;
                if (allAppsPagerAdapter.items != null) {
                    for (CategoryVO item : allAppsPagerAdapter.items) {
                        if (item instanceof SimpleCategoryVO) {
                            hasSpecialCategory = true;
                            break;
                        }
                    }
                }
                if (!hasSpecialCategory) {
                    if (position != 0) {
                        showGuideView();
                    }
                } else if (position > 1) {
                    // ignore game flow
                    showGuideView();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (magicIndicator.navigator != null) {
                magicIndicator.navigator.onPageScrollStateChanged(state);
            }
            // Only dragging and idle are handled here; settling just updates the navigator and the
            // stored state.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isDragging = true;
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                // On idle only the child that is the adapter's view for the current item is
                // activated; the other pages stay as the drag left them.
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    View temp =
                            ((AllAppsPagerAdapter) viewPager.getAdapter())
                                    .getViewAt(viewPager.getCurrentItem());
                    AllAppsPageCallback v =
                            (AllAppsPageCallback) viewPager.getChildAt(i);
                    if (v == temp) {
                        v.onEditModeChanged(true);
                    }
                }
                pageSwitching = false;
                isDragging = false;
                // The all-apps page resolves to 0, as does a selected position outside the list.
                int cateId = 0;
                if (categoryItems != null && categoryItems.size() > 0
                        && selectedPosition >= 0 && selectedPosition < categoryItems.size()) {
                    Category category = categoryItems.get(selectedPosition).getCategory();
                    if (category.cateId != ALL_APPS_CATE_ID.intValue()) {
                        cateId = category.cateId;
                    }
                }
                // Landing on the game-flow page starts or restarts the visit timer and rebinds its
                // list; landing anywhere else reports the visit that just ended.
                if (isGameFlowEnabled()
                        && cateId == -2) {
                    gameFlowStartTime = System.currentTimeMillis();
                    View child = viewPager.getChildAt(selectedPosition);
                    if (child instanceof GameFlowViewContainer) {
                        ((GameFlowViewContainer) child).adapter.notifyDataSetChanged();
                    }
                    AnalyticsTracker.trackEnterGamePage(1);
                } else {
                    reportGameFlowDuration();
                }
            }

            // Stored after handling, so isAnimating reflects the new state once this callback
            // returns.
            AllAppsCategoryContainerView.this.state = state;
        }
    };

    @Override
    public View getAllAppsView() {
        // Returns the all-apps page view, or null before setUp or when the adapter is empty.
        if (allAppsPagerAdapter != null && allAppsPagerAdapter.getCount() > 0) {
            return allAppsPagerAdapter.getViewAt(0);
        }
        return null;
    }

    @Override
    public List<AllAppsRecyclerView> getAllRecyclerView() {
        // Returns one list per attached pager child, not one per category, so pages not currently
        // attached are missing.
        int count = viewPager.getChildCount();
        List<AllAppsRecyclerView> recyclerViews = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            recyclerViews.add(((AllAppsPageCallback) viewPager.getChildAt(i))
                    .getCurrentRecyclerView());
        }
        return recyclerViews;
    }

    @Override
    public int getCurrentPagePosition() {
        return viewPager.getCurrentItem();
    }

    @Override
    public AllAppsRecyclerView getCurrentRecyclerView() {
        AllAppsPageCallback allAppsRecyclerView = getCurrentPageView();
        if (allAppsRecyclerView != null) {
            return allAppsRecyclerView.getCurrentRecyclerView();
        } else {
            return null;
        }
    }

    @Override
    public ScrollableView getCurrentScrollableView() {
        AllAppsPageCallback allAppsRecyclerView = getCurrentPageView();
        if (allAppsRecyclerView != null) {
            return allAppsRecyclerView.getCurrentScrollableView();
        } else {
            return null;
        }
    }

    @Override
    public final void updateTheme() {
        // Uses theme colour resources, while refreshColors uses DrawerColorProvider.
        if (SystemUtil.isLauncherInDarkMode()) {
            settingButton.setPatternColor(ContextCompat.getColor(settingButton.getContext(), R.color.all_apps_setting_more_dark));
        } else {
            settingButton.setPatternColor(ContextCompat.getColor(settingButton.getContext(), R.color.all_apps_setting_more));
        }
        if (this.categoryItems != null && this.categoryItems.size() > 0) {
            for (CategoryVO vo : this.categoryItems) {
                if (vo instanceof AllAppsCategoryVO) {
                    AllAppsCategoryVO allVO = (AllAppsCategoryVO) vo;
                    allVO.dataSource.titleColor = ContextCompat.getColorStateList(getContext(), DrawerBackgroundUtils.getTextColorRes());
                }
            }
        }
        // Every attached page redoes its app layout with the new theme.
        for (int i = 0; i < viewPager.getChildCount(); i ++) {
            ((AllAppsPageCallback) viewPager.getChildAt(i)).refreshAppsLayout();
        }
        this.categoryChooser.headerView.setIconColor(ContextCompat.getColorStateList(this.categoryChooser.headerView.context, DrawerBackgroundUtils.getTextColorRes()));
        this.categoryChooser.headerView.editText.setTextColor(ContextCompat.getColorStateList(this.categoryChooser.headerView.context, DrawerBackgroundUtils.getTextColorRes()));
        this.categoryChooser.headerView.editText.setHintTextColor(ContextCompat.getColorStateList(this.categoryChooser.headerView.context, R.color.category_edit_hint));
        this.categoryChooser.headerView.bottomLine.setBackgroundColor(ContextCompat.getColor(this.categoryChooser.headerView.getContext(), R.color.category_edit_text_line));
        this.categoryChooser.headerView.clearButton.setImageTintList(ContextCompat.getColorStateList(this.categoryChooser.headerView.context, R.color.edit_text_tint));

        CategoryEditPresenter presenter = this.categoryChooser.presenter;
        int textColorRes = DrawerBackgroundUtils.getTextColorRes();
        presenter.searchAdapter.titleColor = ContextCompat.getColorStateList(presenter.context, textColorRes);
        presenter.titleView.setTextColor(ContextCompat.getColorStateList(presenter.context, textColorRes));
        presenter.subtitleView.setTextColor(ContextCompat.getColorStateList(presenter.context, textColorRes));
        this.categoryChooser.chooseView.adapter.refreshColors();
    }

    @Override
    public final boolean isSearching() {
        // Reports whether the category editor is open, not the drawer's own search bar.
        return this.categoryChooser.contentSwitcher.getCurrentView() == this.categoryChooser.chooseView;
    }

    public final void exitCategoryEdit() {
        // Back first leaves an open search inside the editor; only a second back closes the
        // editor. The drawer search bar is toggled either way.
        if (this.categoryChooser.presenter.searchBarController.isSearchResultVisible()) {
            this.categoryChooser.presenter.searchBarController.exitSearch(false);
        } else {
            this.categoryChooser.resetEditState();
        }
        this.allAppsContainer.toggleSearchBar();
    }

    /**
     * Game flow needs both the remote config and the user's switch to be on.
     */
    private static boolean isGameFlowEnabled() {
        return DefaultPrefManager.sInstance.isGameFlowRemoteConfigEnabled()
                && DefaultPrefManager.sInstance.isGameFlowSwitchOpen();
    }

    private void showGuideView() {
        if (categoryGuideView == null) {
            // Inflated lazily; removeCategoryGuide drops it, so the next showing inflates a fresh
            // one.
            categoryGuideView = (CategoryGuideView) LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.category_guide_view, null);
            categoryGuideView.setActionListener(
                    new CategoryGuideView.GuideListener() {
                        @Override
                        public final void onGotIt() {
                            removeCategoryGuide();
                        }

                        @Override
                        public final void onLongPress() {
                            // Opens the editor for the page under the guide, then removes the
                            // guide.
                            int pos = viewPager.getCurrentItem();
                            CategoryVO item = categoryItems.get(pos);
                            openCategoryEdit(item);
                            removeCategoryGuide();
                        }
                    });
        }
        // Added to the grandparent so the overlay covers more than this view; the grandparent must
        // be a ViewGroup.
        ViewGroup containerView = (ViewGroup) getParent().getParent();
        // Shown at most once: the preference is turned off and the flag cleared, so later page
        // selections add nothing.
        if (showCategoryGuide && categoryGuideView.getParent() == null) {
            containerView.addView(categoryGuideView,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
            categoryGuideView.dismissDelayed();
            DefaultPrefManager.sInstance
                    .disableCustomCategoryGuideView();
            showCategoryGuide = false;
        }
    }

    public final void openCategoryEdit(CategoryVO item) {
        // The all-apps and game-flow pages cannot be edited; only category pages backed by an
        // AllAppsCategoryVO pass the next check.
        if (item.getCateId() == ALL_APPS_CATE_ID.intValue()
                || item.getCateId() == -2) {
            return;
        }

        Category category = item.getCategory();
        if (!(item instanceof AllAppsCategoryVO) || category == null
                || category.cateId == ALL_APPS_CATE_ID) {
            return;
        }
        // The cast requires the category page's app list to be an ArrayList.
        ArrayList<AppInfo> selectApps = (ArrayList<AppInfo>) ((AllAppsCategoryVO) item).dataSource.apps;
        // The top entry must exist: without it oriAllApps is null and addAll below throws.
        AllAppsCategoryController all = categoryPresenter.categoryViewMap.get(AllAppsCategoryView.TOP_CATEGORY_ID);
        List<AppInfo> oriAllApps = all != null ? all.apps : null;
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        // The editor keeps the full app list and the current selection separately;
        // getUnselectedApps derives the choices from both.
        categoryChooser.category = category;
        categoryChooser.originalApps.clear();
        categoryChooser.originalApps.addAll(oriAllApps);
        categoryChooser.selectedApps.clear();
        categoryChooser.selectedApps.addAll(selectApps);
        categoryChooser.headerView.setText(category.cateName);
        categoryChooser.chooseView.setUp(category, categoryChooser.selectedApps,
                categoryChooser.getUnselectedApps());
        // Child 1 of both switchers is the choose view; isSearching relies on the content
        // switcher showing it.
        CategoryEditController.showChild(categoryChooser.headerSwitcher, 1);
        CategoryEditController.showChild(categoryChooser.contentSwitcher, 1);

        // The editor's context must be the Launcher, which supplies the app snapshot used for
        // search inside the editor.
        Launcher launcher = (Launcher) categoryChooser.context;
        final ArrayList<AppInfo> apps = launcher.getCacheSnapshot();
        final CategoryEditPresenter categoryEditPresenter =
                categoryChooser.presenter;
        categoryEditPresenter.searchAdapter.setApps(apps);
        // Any earlier editor search is cleared before the controller is rewired to this editor's
        // adapter, callback and search box.
        categoryEditPresenter.searchBarController.exitSearch(false);

        categoryEditPresenter.searchBarController
                .setAppsController(categoryEditPresenter.searchAdapter);
        categoryEditPresenter.searchBarController.searchCallback =
                categoryEditPresenter;

        categoryEditPresenter.searchBarController
                .searchBoxView = categoryEditPresenter.headerView;
        categoryEditPresenter.searchBarController.searchMode = 1;
        categoryEditPresenter.searchBarController.setActive(false);

        // The editor is then shown and the drawer search bar toggled away.
        CategoryTracker.reportEnterEditAppGroup(2);
        this.allAppsContainer.toggleSearchBar();
    }

    /**
     * Posted after a category's apps change, so the current page is activated again once the pager
     * has rebuilt.
     */
    private void refreshPageView() {
        setDrawerExpanded(true);
    }

    private void refreshCategories() {
        setDrawerExpanded(true);
    }

    /**
     * Reports the visit in whole seconds, for example 12,500 ms as 12, then clears the start so
     * each visit is reported once. With game flow disabled nothing is reported and a running start
     * time is kept.
     */
    private void reportGameFlowDuration() {
        if (isGameFlowEnabled()
                && gameFlowStartTime != 0) {
            AnalyticsTracker.trackImpGameDuration(
                    (System.currentTimeMillis() - gameFlowStartTime) / 1000);
            gameFlowStartTime = 0;
        }

    }

    /**
     * For example, an offset of 0.5 counts as transitioning, while 0.02 or 0.97 do not; only hand
     * scrolls of page 0 update the offset.
     */
    private boolean isPageTransitioning() {
        return pageOffset > 0.05f && pageOffset < 0.95f;
    }

    // Morphs the search bar while the first page is swiped away.
    private void updateSearchBar(float offset) {
        AllAppsContainerView container = allAppsContainer;
        // Runs only while the colour filter is enabled and no search results are shown; running
        // show or hide animators are cancelled so they do not fight the scroll.
        if (container.searchBarContainerView.colorFilterEnabled && !container.searchBarController.isSearchResultVisible()) {
            SearchBarContainerView searchBar = container.searchBarContainerView;
            if (searchBar.hideColorFilterAnimator != null && searchBar.hideColorFilterAnimator.isStarted()) {
                searchBar.hideColorFilterAnimator.cancel();
            }
            if (searchBar.showColorFilterAnimator != null && searchBar.showColorFilterAnimator.isStarted()) {
                searchBar.showColorFilterAnimator.cancel();
            }
            // Width is the larger of the minimum outer size and the bar width minus 16dp per side
            // times the offset; for example, a 1080px bar with 48px padding at offset 0.5 gives
            // 492px.
            int width = searchBar.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.search_background_outer_size);
            float scaledWidth = (searchBar.getWidth()
                    - searchBar.getContext().getResources().getDimensionPixelSize(R.dimen.dp16) * 2) * offset;
            if (scaledWidth > width) {
                width = (int) scaledWidth;
            }
            // Past the collapsed-to-full width ratio the fake search box appears, unless the real
            // input has focus; its alpha climbs from 0 at the threshold to 1 at offset 1, so a
            // threshold of 0.25 at offset 0.625 gives 0.5.
            float threshold = (float) searchBar.collapsedWidth / searchBar.fullWidth;
            if (searchBar.searchBoxInput != null && !searchBar.searchBoxInput.isFocused()) {
                if (offset > threshold) {
                    searchBar.searchBoxFake.setVisibility(View.VISIBLE);
                } else {
                    searchBar.searchBoxFake.setVisibility(View.GONE);
                }
            }
            if (searchBar.colorFilterGroup.getVisibility() != View.VISIBLE) {
                searchBar.colorFilterGroup.setVisibility(View.VISIBLE);
            }
            searchBar.searchBoxFake.setAlpha((offset - threshold) / (1.0f - threshold));
            for (int i = 0; i < searchBar.colorFilterGroup.getChildCount(); i++) {
                View child = searchBar.colorFilterGroup.getChildAt(i);
                child.setAlpha(1.0f - offset);
                // Filter children fade out and shrink to 33% at offset 1.
                float scale = 1.0f - 0.67f * offset;
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            // The tag flips to true below 0.3 and to false above 0.7 and stays unchanged in
            // between. It must already hold a Boolean, since unboxing a missing tag throws.
            if (offset < 0.3f && !(Boolean) searchBar.getTag(R.id.search_bar_show_color_filter)) {
                searchBar.setTag(R.id.search_bar_show_color_filter, Boolean.TRUE);
            } else if (offset > 0.7f && (Boolean) searchBar.getTag(R.id.search_bar_show_color_filter)) {
                searchBar.setTag(R.id.search_bar_show_color_filter, Boolean.FALSE);
            }
            searchBar.setSearchBarWidth(width);
        }
    }

    @Override
    public final void onCategoryChanged(Category category) {
        // Renames the first tab whose id matches, and only when the new name is non-empty and
        // different; observers are notified so the tab text redraws.
        CategoryNavigatorAdapter adapter = this.categoryAdapter;
        for (CategoryVO vo : adapter.categories) {
            if (vo.getCategory() != null && vo.getCategory().cateId == category.cateId
                    && !TextUtils.isEmpty(category.cateName)
                    && !category.cateName.equals(vo.getCategory().cateName)) {
                vo.getCategory().cateName = category.cateName;
                adapter.dataSetObservable.notifyChanged();
                break;
            }
        }
        // The rename is logged even when no tab changed.
        AnalyticsEvent.create("Edit_App_Group")
                .put("type", "edit_tag_name").put("tag_name", category.cateName).commit();
        CategoryTracker.logAction("edit_tag_name", category.cateName);
    }

    @Override
    public final void onCategoryAppsChanged(Category category,
            List<AppInfo> apps) {
        // An emptied category loses its page at the last matching index. Because adapter.items is
        // the same list as categoryItems after setApps, the tab strip loses it too, and the
        // navigator refreshes only when something was removed.
        if (apps.isEmpty()) {
            AllAppsPagerAdapter adapter = allAppsPagerAdapter;
            int pos = -1;
            if (category != null && adapter.items != null) {
                int size = adapter.items.size();
                for (int i = 0; i < size; i++) {
                    CategoryVO vo = adapter.items.get(i);
                    if (vo != null && vo.getCategory() != null
                            && vo.getCategory().cateId == category.cateId) {
                        pos = i;
                    }
                }
                if (pos != -1) {
                    adapter.items.remove(pos);
                    adapter.notifyDataSetChanged();
                }
            }
            if (pos >= 0) {
                navigator.notifyDataSetChanged();
            }
        } else {
            // A non-empty change rebinds the pages and activates the current one again once the
            // pager has rebuilt.
            allAppsPagerAdapter.notifyDataSetChanged();
            post(this::refreshPageView);
        }
        AnalyticsEvent.create("Edit_App_Group")
                .put("type", "edit_tag").put("tag_name", category.cateName).commit();
        CategoryTracker.logAction("edit_tag", category.cateName);
    }

    @Override
    public final void onAllAppsChanged() {
        // App changes and resets both reload every category.
        handleCategoryEvent(null);
    }

    @Override
    public final void resetCategories() {
        handleCategoryEvent(null);
    }

    private void removeCategoryGuide() {
        // Does nothing when the guide was never attached; otherwise it detaches the guide and
        // drops it, so the next showing inflates it again.
        if (categoryGuideView != null
                && categoryGuideView.getParent() != null) {
            ((ViewGroup) categoryGuideView.getParent())
                    .removeView(categoryGuideView);
            categoryGuideView = null;
        }
    }

}
