/*
 * Hosts one all-apps grid: a RecyclerView, found in onFinishInflate, and a click-shadow view laid
 * over the pressed icon. setUp must run after inflation, because it builds an AllAppsGridAdapter
 * and wires its layout manager, the pool shared from the container, the item decoration and the
 * span count into that list. It also caches each view type's height on the list and hands the
 * adapter to the model. refreshAppsLayout and onAllAppsHidden change the model's title color and
 * rebind every item.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.gamebooster.widget.VerticalScrollableDelegate;
import com.miui.home.launcher.ClickShadowView;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.focus.AllAppsItemDecoration;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.home.settings.background.DrawerColorProvider;

public class AllAppsNormalContainerView extends RelativeLayout implements AllAppsPageCallback {
    public AllAppsRecyclerView appsListView;
    public AllAppsGridAdapter gridAdapter;
    public AllAppsCategoryController appsModel;
    private final ClickShadowView clickShadow;
    private RecyclerView.LayoutManager layoutManager;
    private AllAppsContainerView containerView;
    private AllAppsItemDecoration itemDecoration;
    public boolean autoScroll = true;
    public Launcher launcher;
    private ScrollableView scrollableView;

    public AllAppsNormalContainerView(Context context) {
        this(context, null);
    }

    public AllAppsNormalContainerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AllAppsNormalContainerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.launcher = Launcher.fromContext(context);
        this.clickShadow = new ClickShadowView(context);
        // The shadow is sized to one grid cell, so it can cover a single icon when setPressedIcon
        // moves it.
        addView(this.clickShadow, GridUtils.getCellWidth(), GridUtils.getCellHeight());
    }

    @Override
    public final void onAllAppsHidden() {
        this.appsModel.titleColor = DrawerColorProvider.sInstance.getIconColorStateList();
        this.appsListView.setScrollBarTextColor(DrawerColorProvider.sInstance.getScrollBarNormalTextColor());
        this.gridAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onEditModeChanged(boolean inEditMode) {
        boolean leaveEditMode;
        // The list ends up in edit mode only when edit mode is asked for and either the color
        // filter is off or the page is not 0. For example, a request with the filter on and page 0
        // gives setEditMode(false).
        if (inEditMode && (!this.containerView.isColorFilterActive() || this.containerView.getCurrentPageIndex() != 0)) {
            leaveEditMode = false;
        } else {
            leaveEditMode = true;
        }
        AllAppsRecyclerView allAppsRecyclerView = this.appsListView;
        if (!leaveEditMode) {
            inEditMode = true;
        } else {
            inEditMode = false;
        }
        allAppsRecyclerView.setEditMode(inEditMode);
    }

    @Override
    public AllAppsRecyclerView getCurrentRecyclerView() {
        return this.appsListView;
    }

    @Override
    public ScrollableView getCurrentScrollableView() {
        return this.scrollableView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.appsListView = (AllAppsRecyclerView) findViewById(R.id.apps_list_view);
        this.appsListView.setParent(this);
        this.appsListView.setAutoScroll(this.autoScroll);
        this.scrollableView = new VerticalScrollableDelegate(this.appsListView);
    }

    @Override
    public final void refreshAppsLayout() {
        this.appsModel.titleColor = ContextCompat.getColorStateList(this.launcher, DrawerBackgroundUtils.getTextColorRes());
        this.appsListView.setScrollBarTextColor(ContextCompat.getColor(this.launcher, R.color.scrollbar_normal_color));
        this.gridAdapter.notifyDataSetChanged();
    }

    public void setElevationController(HeaderElevationScrollListener headerElevationController) {
        this.appsListView.addOnScrollListener(headerElevationController);
        this.appsListView.setElevationController(headerElevationController);
    }

    public void setPressedIcon(ShortcutIcon bubbleTextView, Bitmap bitmap) {
        // If either argument is null, the shadow is cleared and any fade in progress is stopped.
        // Otherwise nothing moves unless setBitmap returns true.
        if (bubbleTextView == null || bitmap == null) {
            this.clickShadow.setBitmap(null);
            this.clickShadow.animate().cancel();
        } else if (this.clickShadow.setBitmap(bitmap)) {
            findViewById(R.id.apps_list_view);
            View iconParent = (View) bubbleTextView.getParent();
            View view2 = this.clickShadow;
            // Placed over the pressed icon: its place in its parent plus the parent's place here.
            view2.setTranslationX(bubbleTextView.getLeft() + iconParent.getLeft() - view2.getLeft());
            // With the icon at left 30 inside a parent at left 100, and the shadow at left 0,
            // translationX becomes 130. The shadow then fades in from 0 to full alpha over 2000
            // ms.
            view2.setTranslationY(bubbleTextView.getTop() + iconParent.getTop() - view2.getTop());
            view2.setAlpha(0.0f);
            view2.animate().alpha(1.0f).setDuration(2000).setInterpolator(ClickShadowView.interpolator).start();
        }
    }

    public void setUp(AllAppsCategoryController appsCategoryModel, AllAppsContainerView containerView) {
        // Uses the launcher as both the click and the long-click listener, with no highlight and
        // not as a child container.
        setUp(appsCategoryModel, containerView, this.launcher, containerView, false, false);
    }

    public void setUp(AllAppsCategoryController appsModel, AllAppsContainerView containerView, OnClickListener clickListener, OnLongClickListener longClickListener,
                      boolean highlighted, boolean isChildContainer) {
        this.appsModel = appsModel;
        this.containerView = containerView;
        this.gridAdapter = new AllAppsGridAdapter(this.launcher, appsModel, clickListener, longClickListener);
        if (highlighted) {
            this.gridAdapter.highlighted = highlighted;
        }
        // When the launcher is light with high transparency, a top-level container takes its icon
        // colors from the color provider. Every other case uses the drawer text color resource.
        if (!DrawerBackgroundUtils.isTransparencyHighInLightLauncher() || isChildContainer) {
            appsModel.titleColor = ContextCompat.getColorStateList(this.launcher, DrawerBackgroundUtils.getTextColorRes());
        } else {
            appsModel.titleColor = DrawerColorProvider.sInstance.getIconColorStateList();
        }
        this.layoutManager = this.gridAdapter.layoutManager;
        this.appsListView.setRecycledViewPool(containerView.getRecyclerViewPool());
        this.appsListView.setApps(appsModel);
        this.appsListView.setLayoutManager(this.layoutManager);
        this.appsListView.setAdapter(this.gridAdapter);
        this.appsListView.setItemAnimator(null);
        this.appsListView.setHasFixedSize(true);
        this.itemDecoration = new AllAppsItemDecoration(this.appsListView, this.gridAdapter);
        this.appsListView.addItemDecoration(this.itemDecoration);
        AllAppsRecyclerView allAppsRecyclerView = this.appsListView;
        AllAppsGridAdapter allAppsGridAdapter = this.gridAdapter;
        int[] measuredTypes = new int[]{16};
        // Cache the height of each view type for scroll position calculations.
        int iconHeight = allAppsGridAdapter.createAppViewHolder(allAppsRecyclerView, 2).itemView.getLayoutParams().height;
        // A type-2 row holds the icon plus a top gap and a bottom gap, matching setRect. For
        // example, an icon of 200 with a gap of 20 gives 240, while type 4 gets one gap and 220.
        allAppsRecyclerView.viewTypeHeights.put(2, (GridUtils.getCellVerticalGap() * 2) + iconHeight);
        allAppsRecyclerView.viewTypeHeights.put(4, GridUtils.getCellVerticalGap() + iconHeight);
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the type-16 view is measured no larger than
        // the screen.
        int widthSpec = MeasureSpec.makeMeasureSpec(allAppsRecyclerView.getResources().getDisplayMetrics().widthPixels, Integer.MIN_VALUE);
        int heightSpec = MeasureSpec.makeMeasureSpec(allAppsRecyclerView.getResources().getDisplayMetrics().heightPixels, Integer.MIN_VALUE);
        int index = 0;
        // This loop runs once, for the single entry 16 in measuredTypes.
        while (index <= 0) {
            int viewType = measuredTypes[index];
            View view = allAppsGridAdapter.createAppViewHolder(allAppsRecyclerView, viewType).itemView;
            view.measure(widthSpec, heightSpec);
            allAppsRecyclerView.viewTypeHeights.put(viewType, view.getMeasuredHeight());
            index++;
        }
        // Holders created before this line, including the measuring ones above, have no focus
        // listener. Only holders created from here on get one.
        this.gridAdapter.mFocusChangeListener = this.itemDecoration.focusChangeListener;
        this.appsListView.setNumAppsPerRow(GridUtils.getColumnCount());
        // The adapter's spanCount must match the layout manager's, because the span lookup returns
        // it for full-row items.
        this.gridAdapter.spanCount = GridUtils.getColumnCount();
        this.gridAdapter.layoutManager.setSpanCount(this.gridAdapter.spanCount);
        appsModel.setAdapter(this.gridAdapter);
    }
}
