/*
 * Builds the pages of the all-apps pager, one page per entry in items. AllAppsCategoryVO entries
 * get an AllAppsNormalContainerView: instantiateItem takes one from the recycle queue and rebinds
 * it to the entry's data source, or inflates a new one when the queue is empty. destroyItem
 * unbinds the view and puts it back on the queue. Every SimpleCategoryVO entry shares one lazily
 * inflated game-flow view. positionViews tracks which view currently lives at each page position,
 * and currentView follows the latest instantiated page and then the primary page.
 */
package com.miui.home.launcher.allapps.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.gamebooster.presenter.CardTheme;
import com.miui.home.launcher.allapps.AllAppsCategoryController;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.home.launcher.allapps.AllAppsNormalContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.GameFlowViewContainer;
import com.miui.home.launcher.allapps.HeaderElevationScrollListener;
import com.miui.home.launcher.allapps.model.AllAppsCategoryVO;
import com.miui.home.launcher.allapps.model.CategoryVO;
import com.miui.home.launcher.allapps.model.SimpleCategoryVO;
import com.miui.home.settings.background.DrawerColorProvider;
import com.miui.home.settings.background.DrawerBackgroundUtils;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public final class AllAppsPagerAdapter extends PagerAdapter {
    /**
     * Page data indexed by pager position; getCount treats null as zero pages.
     */
    public List<CategoryVO> items;
    public ItemLongClickListener longClickListener;
    /**
     * Last view created by instantiateItem, replaced by the primary page whenever setPrimaryItem
     * runs.
     */
    public View currentView;
    /**
     * Normal container views returned by destroyItem, reused first-in first-out. The capacity is
     * only the initial size of the deque.
     */
    private Queue<View> recycledViews;
    private LayoutInflater inflater;
    private Context context;
    private HeaderElevationScrollListener elevationController;
    private AllAppsContainerView containerView;
    /**
     * Single view reused for every SimpleCategoryVO page. It is kept across destroyItem and is not
     * queued for recycling.
     */
    private View gameFlowView;
    /**
     * Maps a page position to its attached view, filled in instantiateItem and cleared in
     * destroyItem.
     */
    private SparseArray<View> positionViews;

    public AllAppsPagerAdapter(Context context, AllAppsContainerView allAppsContainerView, HeaderElevationScrollListener headerElevationScrollListener) {
        this.context = context;
        recycledViews = new ArrayDeque<>(3);
        inflater = LayoutInflater.from(context);
        elevationController = headerElevationScrollListener;
        containerView = allAppsContainerView;
        positionViews = new SparseArray<>();
    }

    @Override
    public final int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Returns null for a position whose page is not currently instantiated.
     */
    public final View getViewAt(int itemPos) {
        return positionViews.get(itemPos);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
        AllAppsNormalContainerView currentView;
        AllAppsGridAdapter adapter;
        final CategoryVO categoryVO = items.get(position);
        if (categoryVO instanceof AllAppsCategoryVO) {
            final AllAppsCategoryController dataSource = ((AllAppsCategoryVO) categoryVO).dataSource;
            // Inflation path: the new view is fully set up against the data source and the header
            // elevation listener.
            if (recycledViews.isEmpty()) {
                currentView = (AllAppsNormalContainerView) inflater.inflate(R.layout.all_apps_normal_container_view, null);
                AllAppsRecyclerView appsView = currentView.getCurrentRecyclerView();
                // Adds dp12 to the list's top padding only at inflation, so a recycled view keeps
                // that padding without having it added a second time.
                appsView.setPadding(appsView.getPaddingStart(), (int) (appsView.getPaddingTop() + context.getResources().getDimension(R.dimen.dp12)), appsView.getPaddingEnd(), appsView.getPaddingBottom());
                currentView.setUp(dataSource, containerView);
                currentView.setElevationController(elevationController);
            } else {
                // Recycle path: the view still holds the previous page's model. The model, the
                // list and the grid adapter are all repointed to this page's data source before
                // the refresh.
                currentView = (AllAppsNormalContainerView) recycledViews.poll();
                currentView.appsModel = dataSource;
                // Title color comes from the drawer color provider when transparency is high in
                // the light launcher, otherwise from the theme text color resource.
                if (DrawerBackgroundUtils.isTransparencyHighInLightLauncher()) {
                    dataSource.titleColor = DrawerColorProvider.sInstance.getIconColorStateList();
                } else {
                    dataSource.titleColor = ContextCompat.getColorStateList(currentView.launcher, DrawerBackgroundUtils.getTextColorRes());
                }
                currentView.appsListView.setApps(dataSource);
                adapter = currentView.gridAdapter;
                adapter.appsModel = dataSource;
                dataSource.setAdapter(currentView.gridAdapter);
                // Forces the reused grid to redraw with the new data source instead of the apps of
                // the page it last showed.
                currentView.gridAdapter.notifyDataSetChanged();
            }
            currentView.setTag(position);
            positionViews.put(position, currentView);
            GridLayoutManager manager = (GridLayoutManager) currentView.getCurrentRecyclerView().getLayoutManager();
            // Only the first page is laid out in reverse, and only while the container reports an
            // active color filter; every other case resets reverse layout, since a recycled view
            // may still carry it.
            if (position == 0 && containerView.isColorFilterActive()) {
                manager.setReverseLayout(true);
            } else {
                manager.setReverseLayout(false);
            }
            RecyclerView recyclerView = currentView.getCurrentRecyclerView();
            if (recyclerView != null) {
                // The listener captures this page's position, so a long press reports the page
                // index and not the view.
                recyclerView.setOnLongClickListener(view -> AllAppsPagerAdapter.this.onItemLongClick(position, view));
            }
            this.currentView = currentView;
            // ViewGroup.addView throws if the child still has a parent, so a view left attached
            // elsewhere is detached first.
            if (currentView.getParent() != null) {
                ((ViewGroup) currentView.getParent()).removeView(currentView);
            }
            container.addView(currentView);
        } else if (categoryVO instanceof SimpleCategoryVO) {
            // Inflated on first use; later SimpleCategoryVO pages reuse the same view.
            if (gameFlowView == null) {
                gameFlowView = inflater.inflate(R.layout.layout_game_flow, null);
                ((GameFlowViewContainer) gameFlowView).setStyleProvider(CardTheme.create());
            }
            gameFlowView.setTag(position);
            this.currentView = gameFlowView;
            positionViews.put(position, gameFlowView);
            container.addView(gameFlowView);
        }
        // The page key handed to the pager is the view itself, which isViewFromObject checks by
        // identity.
        return this.currentView;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (View) object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // The mapping is removed only if it still points at this view, because a newer page may
        // already be registered at the same position.
        if (positionViews.get(position) == view) {
            positionViews.remove(position);
        }
        // Normal pages drop their links to the data source before queueing, so a queued view no
        // longer holds an adapter.
        if (view instanceof AllAppsNormalContainerView) {
            AllAppsNormalContainerView castView = (AllAppsNormalContainerView) view;
            castView.gridAdapter.appsModel = null;
            castView.appsListView.setApps(null);
            castView.appsModel.setAdapter(null);
            view = castView;
            recycledViews.add(castView);
        }
        container.removeView(view);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final int getItemPosition(Object object) {
        // Returns PagerAdapter.POSITION_NONE, so every page is destroyed and rebuilt after
        // notifyDataSetChanged.
        return -2;
    }

    private boolean onItemLongClick(int position, View ignoredView) {
        if (longClickListener != null) {
            longClickListener.onLongClicked(position);
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    public interface ItemLongClickListener {
        void onLongClicked(int i);
    }
}
