/*
 * Presents the app drawer as one page. It wraps a single normal container, adds a header with a
 * settings button and a tip view, and passes recycler-view, scroll and layout calls through to
 * that container. onFinishInflate binds only the button and the tip. The header, the single
 * container and the normal container are looked up in setUp, so setUp must run before any method
 * that uses them. Many of the container callbacks do nothing here, and the page position is fixed
 * at zero.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.DensityUtils;
import com.miui.home.launcher.util.NavigationUtils;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class AllAppsSingleTypeContainerView extends LinearLayout implements AllAppsContainerCallbacks {

    private FrameLayout singleContainer;
    private AllAppsNormalContainerView normalContainerView;
    private TypefaceIconView settingBtn;
    /**
     * Cached by refreshSettingTip from the preference. It stays false until that method has run,
     * and the click handler reads it to decide whether to persist hiding the tip.
     */
    boolean showSettingTip;
    private View headerView;
    private View tipView;

    public AllAppsSingleTypeContainerView(Context context) {
        this(context, null);
    }

    public AllAppsSingleTypeContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onReset() {
        // do nothing
    }

    @Override
    public final void setContentPaddingTop(int top) {
        // Replaces only the top padding; the left, right and bottom padding keep their current
        // values.
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public final void setData(List<AppInfo> fastAppList,
            ArrayList<AppInfo> apps, Intent appsFilter) {
        // do nothing
    }

    @Override
    public void setApps(AppsData mCurrentCategoryController) {

    }

    @Override
    public final void onSearchStateChanged(boolean searchState) {
        // Only entering search switches the list into edit mode. Leaving search (false) changes
        // nothing here.
        if (searchState) {
            normalContainerView.onEditModeChanged(true);
        }
    }

    @Override
    public final boolean isSearching() {
        // This container keeps no search or animation state, so both queries always report false.
        return false;
    }

    @Override
    public final boolean isAnimating() {
        return false;
    }

    @Override
    public final boolean isTouchInsideHeader(MotionEvent event) {
        // Takes the header's visible rectangle and extends its top 5dp upward, so a touch landing
        // just above the header still counts as inside it. The event's x and y are truncated to
        // ints before the test.
        Rect rect = new Rect();
        headerView.getGlobalVisibleRect(rect);
        rect.top -= DensityUtils.dpToPx(5.0f);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public final void scrollToTop() {
        normalContainerView.getCurrentRecyclerView().scrollToTop();
    }

    @Override
    public final void setDrawerExpanded(boolean expanded) {
        normalContainerView.onEditModeChanged(expanded);
    }

    @Override
    public final void onRecycle() {
        // do nothing
    }

    @Override
    public final void refreshSettingTip() {
        // Re-reads the preference on every call and keeps the result for onSettingBtnClick.
        showSettingTip = DefaultPrefManager.sInstance.needShowSettingTip();
        tipView.setVisibility(showSettingTip ? VISIBLE : GONE);
        normalContainerView.onEditModeChanged(true);
    }

    @Override
    public final void onHide() {
        // do nothing
    }


    @Override
    public final void updateBackgroundColor() {
        // With a transparent drawer, this view, the header and the single container are all
        // cleared. Otherwise this view and the header share the category color, while the single
        // container uses the separate container background color.
        if (DrawerBackgroundUtils.hasTransparency()) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            headerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            singleContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_drawer_bg_category));
            headerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_drawer_bg_category));
            singleContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.all_apps_container_bg));
        }
    }

    @Override
    public final void refreshColors() {
        settingBtn.setPatternColor(DrawerColorProvider.sInstance.getSettingBtnPatternColor());
        normalContainerView.onAllAppsHidden();
    }

    @Override
    public View getAllAppsView() {
        return normalContainerView;
    }

    @Override
    public List<AllAppsRecyclerView> getAllRecyclerView() {
        // The list holds either zero or one element. It is empty when the normal container
        // currently has no recycler view.
        List<AllAppsRecyclerView> recyclerViewList = new ArrayList<>();
        AllAppsRecyclerView recyclerView = getCurrentRecyclerView();
        if(recyclerView != null) {
            recyclerViewList.add(recyclerView);
        }
        return recyclerViewList;
    }

    @Override
    public int getCurrentPagePosition() {
        // There is only one page, so the position is always 0.
        return 0;
    }

    @Override
    public AllAppsRecyclerView getCurrentRecyclerView() {
        return normalContainerView.getCurrentRecyclerView();
    }

    @Override
    public ScrollableView getCurrentScrollableView() {
        return normalContainerView.getCurrentScrollableView();
    }

    @Override
    public final void updateTheme() {
        // In dark mode the settings button uses the dark color variant. The apps layout is
        // refreshed in both cases.
        if(SystemUtil.isLauncherInDarkMode()) {
            settingBtn.setPatternColor(ContextCompat.getColor(settingBtn.getContext(), R.color.all_apps_setting_more_dark));
        }
        else {
            settingBtn.setPatternColor(ContextCompat.getColor(settingBtn.getContext(), R.color.all_apps_setting_more));
        }

        normalContainerView.refreshAppsLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only these two children are bound at inflation; the other children are bound later in
        // setUp.
        settingBtn = findViewById(R.id.all_apps_setting_btn);
        tipView = findViewById(R.id.tip_view);
        settingBtn.setOnClickListener(v -> onSettingBtnClick(v));
    }

    @Override
    public void setUp(AppsData categoryController,
            AllAppsContainerView mAppsView) {

        singleContainer = findViewById(R.id.all_apps_single_container);
        normalContainerView = findViewById(R.id.all_apps_normal_container_view);
        headerView = findViewById(R.id.all_apps_single_type_header);
        AllAppsRecyclerView recyclerView = normalContainerView.getCurrentRecyclerView();
        // push the list content 12dp further down below the header
        recyclerView.setPadding(recyclerView.getPaddingStart(), (int) (recyclerView.getPaddingTop() + getResources().getDimension(R.dimen.dp12)), recyclerView.getPaddingEnd(), recyclerView.getPaddingBottom());
        normalContainerView.setUp(categoryController, mAppsView);
        // The header's elevation is driven by a scroll listener that is given the header view.
        normalContainerView.setElevationController(new HeaderElevationScrollListener(headerView));
    }

    @SensorsDataInstrumented
    private void onSettingBtnClick(View v) {
        NavigationUtils.openSettings(getContext());
        // The tip is hidden at once on every click. The preference is cleared only if the last
        // refreshSettingTip found the tip needed showing.
        tipView.setVisibility(View.GONE);
        if (showSettingTip) {
            DefaultPrefManager.sInstance.hideSettingsTip();
        }
        // Reports the click to the analytics SDK after the click has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
