/*
 * Feeds the launcher's all-apps search screen from the rows in searchModel.adapterItems, where
 * each row's viewType picks its layout, span and binding. The list runs bottom-up through a
 * GridLayoutManager: app icons take one span each and every other row fills the whole width.
 * Binding reads the drawer background settings to choose colours, and the selectionMode and
 * compactMode flags to set up icons. Click handlers report analytics through AnalyticsEvent and
 * need the public controller field to be assigned first. loadPendingIntent fills the intent that a
 * tap on the store row later launches.
 */
package com.miui.home.launcher.search;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.globallauncher.branch.BranchItemViews;
import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.CellRectListener;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.home.launcher.allapps.BaseSearchController;
import com.miui.home.launcher.allapps.AllAppsCategoryController;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.branch.search.BranchAppResult;

import java.util.List;

/**
 * Each row type is an int: 2 app icon, 8 store row, 2048 titled result, 64 result item, 128
 * suggestion group, 32 loading, 256 spacer, 1024 category label, 512 divider and 4096 no-result
 * tip. The CellRectListener side gives the insets for icon cells.
 */
public final class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CellRectListener {
    /**
     * Public so the owning RecyclerView can use it; it starts with one span until setSpanCount is
     * called.
     */
    public final GridLayoutManager layoutManager;
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final Launcher launcher;
    /**
     * Its adapterItems list is the only data source; this class reads it but never changes it.
     */
    private final AllAppsCategoryController searchModel;
    private final SearchSpanSizeLookup spanSizeLookup;
    /**
     * Null until loadPendingIntent runs; onEnterStoreClick launches whatever it holds at tap time.
     */
    private Intent pendingIntent;
    /**
     * Dereferenced with no null check by the click and tracking handlers and by loadPendingIntent,
     * so it must be assigned before any of them runs.
     */
    public BaseSearchController controller;
    /**
     * Full-row width that SearchSpanSizeLookup hands to every non-icon row; kept in step with the
     * layout manager only through setSpanCount.
     */
    private int spanCount;
    public boolean compactMode = false;
    /** Taps pick apps (category edit) instead of launching them; icons show their check state. */
    public boolean selectionMode = false;

    public SearchResultAdapter(Launcher launcher, AllAppsCategoryController searchModel,
            View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        this.launcher = launcher;
        this.searchModel = searchModel;
        this.spanSizeLookup = new SearchSpanSizeLookup();
        // Created with one column; setSpanCount widens it later, for example to 4 so four icons
        // share a row.
        this.layoutManager = new GridLayoutManager(launcher, 1, LinearLayoutManager.VERTICAL, false);
        this.layoutManager.setSpanSizeLookup(spanSizeLookup);
        // Reverse layout puts adapter position 0 at the bottom, so the list builds upward from
        // there.
        this.layoutManager.setReverseLayout(true);
        this.inflater = LayoutInflater.from(launcher);
        this.clickListener = onClickListener;
        this.longClickListener = onLongClickListener;
    }

    @Override
    public int getItemCount() {
        return searchModel.adapterItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions return 0, a type onCreateViewHolder has no case for, so it would
        // throw for them.
        return position >= 0 && position < searchModel.adapterItems.size() ? searchModel.adapterItems.get(position).viewType : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 2: {
                AppInfo app = searchModel.adapterItems.get(position).appInfo;
                // Type 2 rows hold ShortcutIcon views inflated from allapps_item, so this cast
                // matches onCreateViewHolder.
                ShortcutIcon icon = (ShortcutIcon) holder.itemView;
                // High drawer transparency in a light launcher, with custom colours allowed, takes
                // colours from DrawerColorProvider; in every other case they come from resources.
                // The other bind cases and isLightMode test the same pair.
                if (DrawerBackgroundUtils.isTransparencyHighInLightLauncher() && !launcher.allAppsContainer.useDefaultColors) {
                    icon.setTextColor(DrawerColorProvider.sInstance.getSearchCateTextColor());
                } else {
                    icon.setTextColor(ContextCompat.getColor(icon.getContext(), DrawerBackgroundUtils.getTextColorRes()));
                }
                // Both branches are needed because a recycled icon may still carry compact mode
                // from its last position.
                if (compactMode) {
                    icon.setCompactMode(true);
                } else {
                    icon.setCompactMode(false);
                }
                icon.bindAppInfo(launcher, app);
                // The listener is reset on every bind, since recycled icons keep whatever the last
                // bind set. In selection mode a tap goes straight to the supplied handler.
                // Otherwise onLaunchAppClick sends an analytics event and then calls that same
                // handler.
                if (selectionMode) {
                    icon.setChecked(app.checkState.checked);
                    icon.setOnClickListener(clickListener);
                } else {
                    icon.setOnClickListener(v -> onLaunchAppClick(v));
                }
                icon.setOnLongClickListener(longClickListener);
            } break;
            case 8: {
                AppStoreViewHolder appStoreViewHolder = (AppStoreViewHolder) holder;
                String searchText = searchModel.adapterItems.get(position).text;
                // Stop at the first store that could be bound
                boolean hasPicksValid = bindAppStoreInfo(appStoreViewHolder, searchText, "com.xiaomi.mipicks");
                // Short-circuit evaluation means a store is queried only when each earlier store
                // failed to bind. For example, if the first store binds, the other two are never
                // looked up.
                boolean hasMarketValid = !hasPicksValid
                        && bindAppStoreInfo(appStoreViewHolder, searchText, "com.xiaomi.market");
                boolean hasPlayValid = !hasPicksValid && !hasMarketValid
                        && bindAppStoreInfo(appStoreViewHolder, searchText, "com.android.vending");
                // The row is shown only if some store bound an icon and a label; otherwise it is
                // removed from layout. The visibility check skips setting the value it already
                // has.
                if (hasPicksValid || hasMarketValid || hasPlayValid) {
                    if (appStoreViewHolder.itemView.getVisibility() != View.VISIBLE) {
                        appStoreViewHolder.itemView.setVisibility(View.VISIBLE);
                    }
                } else if (appStoreViewHolder.itemView.getVisibility() != View.GONE) {
                    appStoreViewHolder.itemView.setVisibility(View.GONE);
                }

                if (DrawerBackgroundUtils.isTransparencyHighInLightLauncher() && !launcher.allAppsContainer.useDefaultColors) {
                    appStoreViewHolder.b.setTextColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                    appStoreViewHolder.c.setPatternColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                } else {
                    appStoreViewHolder.b.setTextColor(ContextCompat.getColor(appStoreViewHolder.c.getContext(), R.color.ui_mode_60_black));
                    appStoreViewHolder.c.setPatternColor(ContextCompat.getColor(appStoreViewHolder.c.getContext(), R.color.ui_mode_60_black));
                }
                break;
            }
            case 2048: {
                TextViewHolder titleHolder = (TextViewHolder) holder;
                // Rows of type 2048 must carry a BranchAppResult in data, or this cast fails.
                BranchAppResult value = (BranchAppResult) searchModel.adapterItems.get(position).data;
                titleHolder.b.setText(value.name);

                // When image loading is turned off the icon is left untouched, so a recycled
                // holder may still show the previous image.
                if (!LauncherUtils2.isImageLoadingDisabled(titleHolder.itemView.getContext())) {
                    RequestBuilder<Drawable> request = Glide.with(titleHolder.itemView.getContext()).load(value.iconUrl);
                    // The request is sized to the image view's current width and height, shows
                    // place_holder while loading, and skips the fade animation.
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .override(titleHolder.a.getWidth(), titleHolder.a.getHeight())
                            .placeholder(R.drawable.place_holder)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform();
                    request.apply(options).into(titleHolder.a);
                }
                break;
            }
            case 64:
            case 128: {
                AllAppsCategoryController.AppItem item = searchModel.adapterItems.get(position);
                // Types 64 and 128 share one lookup of the row. Suggestion groups pass
                // onBranchSearch as the callback for a chosen query. Result items pass
                // onResultClick along with item.extra.
                if (holder.getItemViewType() == 128) {
                    BranchItemViews.bindSuggestGroup(holder.itemView, isLightMode(), item.data, item.text, query -> onBranchSearch(query));
                } else {
                    BranchItemViews.bindResultItem(holder.itemView, isLightMode(), item.data, item.extra, v -> onResultClick(v));
                }
            } break;
            case 256: //Show space
                // Spacer rows take their height in pixels from the row itself. The view was
                // created with WRAP_CONTENT, and that value is replaced here on each bind.
                holder.itemView.getLayoutParams().height = searchModel.adapterItems.get(position).height;
                break;
            case 1024: {
                TextView cateTextView = (TextView) holder.itemView;
                cateTextView.setText(searchModel.adapterItems.get(position).text);
                if (DrawerBackgroundUtils.isTransparencyHighInLightLauncher() && !launcher.allAppsContainer.useDefaultColors) {
                    cateTextView.setTextColor(DrawerColorProvider.sInstance.getSearchCateTextColor());
                } else {
                    cateTextView.setTextColor(ContextCompat.getColor(cateTextView.getContext(), R.color.ui_mode_text));
                }
            }
            break;
            case 512: {
                View itemView = holder.itemView;
                boolean light = isLightMode();

                // The divider views are looked up by id on each bind. The colours depend only on
                // isLightMode: light uses a white container with dark translucent lines and text;
                // dark uses the dark background with white translucent ones.
                LinearLayout dividerContainer = itemView.findViewById(com.mi.globallauncher.R.id.divider_container);
                View startDivider = itemView.findViewById(com.mi.globallauncher.R.id.start_divider);
                TextView dividerTextView = itemView.findViewById(com.mi.globallauncher.R.id.divider_text);
                View endDivider = itemView.findViewById(com.mi.globallauncher.R.id.end_divider);
                if (light) {
                    dividerContainer.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.mi.globallauncher.R.color.white));
                    startDivider.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.mi.globallauncher.R.color.alpha10black));
                    endDivider.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.mi.globallauncher.R.color.alpha10black));
                    dividerTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.mi.globallauncher.R.color.alpha40black));
                } else {
                    dividerContainer.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.mi.globallauncher.R.color.dark_mode_bg_color));
                    startDivider.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.mi.globallauncher.R.color.alpha20white));
                    endDivider.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), com.mi.globallauncher.R.color.alpha20white));
                    dividerTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.mi.globallauncher.R.color.alpha40white));
                }
            }
            break;
            case 4096: {
                TextView tip = (TextView) holder.itemView;
                // The tip's top compound drawable comes from the same palette choice as its text
                // colour, so the two always match.
                Drawable noneDrawable = null;
                if (DrawerBackgroundUtils.isTransparencyHighInLightLauncher() && !launcher.allAppsContainer.useDefaultColors) {
                    tip.setTextColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                    noneDrawable = ContextCompat.getDrawable(tip.getContext(), DrawerColorProvider.sInstance.getSearchResultNoneDrawableResId());
                } else {
                    tip.setTextColor(ContextCompat.getColor(tip.getContext(), R.color.search_text_hint));
                    noneDrawable = ContextCompat.getDrawable(tip.getContext(), R.drawable.search_none);
                }
                tip.setCompoundDrawablesWithIntrinsicBounds(null, noneDrawable, null, null);
            }
            break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 32, the loading row, only needs inflating here; onBindViewHolder has no case for
        // it.
        switch (viewType) {
            case 2: {
                ShortcutIcon icon = (ShortcutIcon) inflater.inflate(R.layout.allapps_item, parent, false);
                // These listeners are defaults; onBindViewHolder replaces the click listener for
                // each bound icon.
                icon.setOnClickListener(clickListener);
                icon.setOnLongClickListener(longClickListener);

                Point cellSize = new Point(GridUtils.getCellWidth(), GridUtils.getCellHeight());

                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                // Only the height is set, to the grid cell height; the span gives the width.
                lp.height = cellSize.y;

                if (compactMode) {
                    icon.setCompactMode(true);
                }
                return new AllAppsGridAdapter.AppViewHolder(icon);
            }
            case 8: {
                View view = inflater.inflate(R.layout.all_apps_search_result_item, parent, false);
                // Store rows share one click handler that launches pendingIntent, whichever store
                // was bound for display.
                view.setOnClickListener(v -> onEnterStoreClick(v));
                return new AppStoreViewHolder(view);
            }
            case 2048: {
                View view
                        = inflater.inflate(R.layout.all_apps_uni_search_title, parent, false);
                return new TextViewHolder(view);
            }
            case 64: {
                View view
                        = inflater.inflate(com.mi.globallauncher.R.layout.all_apps_uni_search_item, parent, false);
                return new DeepLinkViewHolder(view);
            }
            case 128: {
                View view
                        = inflater.inflate(com.mi.globallauncher.R.layout.all_apps_uni_auto_suggest, parent, false);
                return new AllAppsGridAdapter.AppViewHolder(view);
            }
            case 32: {
                View view
                        = inflater.inflate(com.mi.globallauncher.R.layout.all_apps_uni_search_loading, parent, false);
                return new AllAppsGridAdapter.AppViewHolder(view);
            }
            case 256: {
                // Spacer rows are plain views created in code; their height is filled in at bind
                // time from the row data.
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                ));
                return new AllAppsGridAdapter.AppViewHolder(view);
            }
            case 1024: {
                View view
                        = inflater.inflate(R.layout.all_apps_search_result_cate, parent, false);
                return new AllAppsGridAdapter.AppViewHolder(view);
            }
            case 512: {
                View view =
                        inflater.inflate(com.mi.globallauncher.R.layout.all_apps_search_result_divider, parent, false);
                return new DividerViewHolder(view);
            }
            case 4096: {
                View view =
                        inflater.inflate(R.layout.all_apps_search_result_none, parent, false);
                return new AllAppsGridAdapter.AppViewHolder(view);
            }
        }

        // Reached for type 0, which getItemViewType gives out-of-range positions, and for any type
        // not listed.
        throw new RuntimeException("Unexpected view type");
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // An attached icon is registered with the AppInfo in its tag, and the matching call in
        // onViewDetachedFromWindow removes it. This pairing keeps registrations limited to icons
        // that are on screen.
        if (2 == holder.getItemViewType()) {
            ShortcutIcon si = (ShortcutIcon) holder.itemView;
            AppInfo app = (AppInfo) si.getTag();
            if (app != null) {
                app.addShortcutIcon(si);
            }
        } else if (64 == holder.getItemViewType()) {
            // The check runs 500 ms later, so a row that is scrolled past within that time is not
            // counted as shown.
            LauncherUtils2.postDelayed(() -> {
                trackBranchShown(holder);
            }, 500); //Little delay to track the actually shown branch result
        } else if (128 == holder.getItemViewType()) {
            LauncherUtils2.postDelayed(() -> {
                trackTipsShown(holder);
            }, 500); //Little delay to track the actually shown tips result
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (2 == holder.getItemViewType()) {
            ShortcutIcon si = (ShortcutIcon) holder.itemView;
            AppInfo app = (AppInfo) si.getTag();
            if (app != null) {
                app.removeShortcutIcon(si);
            }
        }
    }

    @Override
    public void setRect(int position, Rect outRect) {
        // Only icon cells get insets: GridUtils.getItemPadding() above and below, none at the
        // sides. For other types outRect is left as the caller passed it.
        if (getItemViewType(position) == 2) {
            int padding = GridUtils.getItemPadding();
            outRect.set(0, padding, 0, padding);
        }
    }

    private void trackBranchShown(RecyclerView.ViewHolder holder) {
        // Fires only if the row is still on screen and controller.hasEditedQuery is false. Setting
        // the flag afterwards stops later attaches from sending the event again while it stays
        // true.
        if (LauncherUtils2.isVisibleOnScreen(holder.itemView) && !controller.hasEditedQuery) {
            AnalyticsEvent.of("Show_Branch_Result").put("source",
                    controller.getColumnCount(false)).track();
            controller.hasEditedQuery = true;
        }
    }

    private void trackTipsShown(RecyclerView.ViewHolder holder) {
        // Same one-shot pattern as trackBranchShown, gated by controller.hasPendingResults
        // instead.
        if (LauncherUtils2.isVisibleOnScreen(holder.itemView) && !controller.hasPendingResults) {
            AnalyticsEvent.of("Show_Tips_Result").track();
            controller.hasPendingResults = true;
        }
    }

    @SensorsDataInstrumented
    private void onResultClick(View v) {
        launcher.allAppsContainer.searchBarController.hideKeyboard();
        trackSearchClick(5);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * A chosen suggestion becomes the new query, the controller is set to 3 columns, and click
     * type 2 is recorded.
     */
    private void onBranchSearch(String query) {
        controller.setQueryText(query);
        controller.setColumns(3);
        trackSearchClick(2);
    }

    /**
     * Both the field and the layout manager must change together, because SearchSpanSizeLookup
     * reads the field to give full-width rows their span.
     */
    public final void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        layoutManager.setSpanCount(spanCount);
    }

    /**
     * Always builds the intent for one fixed store package and uses the controller's search text,
     * whichever store bindAppStoreInfo ended up showing.
     */
    public final void loadPendingIntent(String searchText) {
        pendingIntent = controller.createMarketSearchIntent(searchText, "com.xiaomi.mipicks");
    }

    /**
     * Drives the light/dark styling of divider and result rows. With custom drawer colours it
     * follows the launcher theme; otherwise it follows the system light-mode setting.
     */
    private boolean isLightMode() {
        boolean light;
        if (DrawerBackgroundUtils.isTransparencyHighInLightLauncher() && !launcher.allAppsContainer.useDefaultColors) {
            light = ThemeUtils.isLightTheme();
        } else {
            light = SystemUtil.isLauncherInLightMode();
        }
        return light;
    }

    /**
     * Returns true only when the store has a launch intent and both a non-empty label and an icon
     * could be loaded. It then fills the row's icon and the search_in_apps_store text with the
     * query and the store label. On failure the holder is left as it was.
     */
    private boolean bindAppStoreInfo(AppStoreViewHolder appStoreViewHolder, String searchText, String storePkgName) {
        boolean binded = false;
        Drawable appStoreDrawable = null;
        String appStoreLabel = "";

        PackageManager pm = launcher.getPackageManager();
        Intent storeIntent = pm.getLaunchIntentForPackage(storePkgName);
        if (storeIntent != null) {
            // The first resolved launch activity supplies the icon and label. If none resolves,
            // the application entry is used instead; a NameNotFoundException there is logged and
            // leaves the label empty, so the method returns false.
            List<ResolveInfo> list = pm.queryIntentActivities(storeIntent, 0);
            try {
                if (list != null && !list.isEmpty()) {
                    appStoreDrawable = list.get(0).loadIcon(pm);
                    appStoreLabel = list.get(0).loadLabel(pm).toString();
                } else {
                    ApplicationInfo appInfo = pm.getApplicationInfo(storePkgName, 0);
                    appStoreDrawable = pm.getApplicationIcon(appInfo);
                    appStoreLabel = pm.getApplicationLabel(appInfo).toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(appStoreLabel) && null != appStoreDrawable) {
            appStoreViewHolder.a.setImageDrawable(appStoreDrawable);
            String formattedStr = appStoreViewHolder.itemView.getResources().getString(R.string.search_in_apps_store, searchText, appStoreLabel);
            appStoreViewHolder.b.setText(formattedStr);
            binded = true;
        }
        return binded;
    }

    @SensorsDataInstrumented
    private void onEnterStoreClick(View v) {
        // Hides the keyboard, starts the pending intent, reports Enter_App_Store, and records
        // click type 3.
        controller.hideKeyboard();
        LauncherApplication.startLauncherActivityWithView(launcher, pendingIntent, null);
        AnalyticsEvent.of("Enter_App_Store").put("source", "search_result").track();
        trackSearchClick(3);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onLaunchAppClick(View v) {
        AnalyticsEvent.of("Launch_App").track();
        clickListener.onClick(v);
        trackSearchClick(1);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Type values used here: 1 app launch, 2 suggestion search, 3 store, 5 result click. states is
     * 1 when the Branch search manager is open and 2 otherwise. result_branch and result_tips are
     * 1 when a row of type 64 or 128 is present and -1 otherwise.
     */
    private void trackSearchClick(int type) {
        AnalyticsEvent.of("Click_Search_Result").put("type", type)
                .put("source", controller.getColumnCount(true))
                .put("states", BranchSearchManager.sInstance.isBranchOpen() ? 1 : 2)
                .put("result_branch", hasBranchResult() ? 1 : -1)
                .put("result_tips", hasTipsResult() ? 1 : -1)
                .track();
    }

    /**
     * Linear scan that stops at the first type 64 row; it returns false for an empty or missing
     * list.
     */
    public final boolean hasBranchResult() {
        if (searchModel != null && searchModel.adapterItems != null) {
            for (AllAppsCategoryController.AppItem item : searchModel.adapterItems) {
                if (item.viewType == 64) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan as hasBranchResult, looking for type 128 suggestion rows.
     */
    private boolean hasTipsResult() {
        if (searchModel == null || searchModel.adapterItems == null) {
            return false;
        }

        for (AllAppsCategoryController.AppItem item : searchModel.adapterItems) {
            if (item.viewType == 128) {
                return true;
            }
        }

        return false;
    }

    public final class SearchSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        public SearchSpanSizeLookup() {
            // Span index caching is on, so span positions rely on the cache staying in step with
            // adapter changes.
            setSpanIndexCacheEnabled(true);
        }

        @Override
        public int getSpanSize(int position) {
            // Icon types take one span; every other row, and any out-of-range position, takes
            // spanCount. For example, with spanCount 4 and rows [category, icon, icon], the
            // category fills a row and the two icons share the next.
            return (position >= 0 && position < searchModel.adapterItems.size()
                    && AllAppsGridAdapter.isIconType(searchModel.adapterItems.get(position).viewType)) ? 1 : spanCount;
        }
    }

    /**
     * Holder for the type 2048 layout, keeping its icon and text views for the image load and name
     * binding.
     */
    final class TextViewHolder extends RecyclerView.ViewHolder {

        ImageView a;
        TextView b;

        public TextViewHolder(View itemView) {
            super(itemView);
            a = itemView.findViewById(R.id.icon);
            b = itemView.findViewById(R.id.text);
        }
    }

    /**
     * Holder created for type 64 rows; binding for those rows works on itemView through
     * BranchItemViews.
     */
    final class DeepLinkViewHolder extends RecyclerView.ViewHolder {

        ImageView a;
        TextView b;
        ImageView c;

        public DeepLinkViewHolder(View itemView) {
            super(itemView);
            a = itemView.findViewById(R.id.deep_link_icon);
            b = itemView.findViewById(R.id.text);
            c = itemView.findViewById(R.id.source_app_icon);
        }
    }

    /**
     * Holder for the store row, keeping the store icon, the search text and the arrow whose
     * pattern colour is set on bind.
     */
    final class AppStoreViewHolder extends RecyclerView.ViewHolder {

        ImageView a;
        TextView b;
        TypefaceIconView c;

        public AppStoreViewHolder(View itemView) {
            super(itemView);
            a = itemView.findViewById(R.id.search_app_icon);
            b = itemView.findViewById(R.id.search_text);
            c = itemView.findViewById(R.id.right_arrow);
        }
    }

    /**
     * Holder for the type 512 divider layout; the colours applied on bind look the views up again
     * from itemView.
     */
    final class DividerViewHolder extends RecyclerView.ViewHolder {

        View a;
        TextView b;
        View c;

        public DividerViewHolder(View view) {
            super(view);
            a = view.findViewById(R.id.start_divider);
            b = view.findViewById(R.id.divider_text);
            c = view.findViewById(R.id.end_divider);
        }
    }
}
