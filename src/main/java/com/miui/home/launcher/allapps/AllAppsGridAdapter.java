/*
 * Feeds the all-apps list into a RecyclerView grid, where items of types 2 and 4 are one-column
 * app icons and every other type fills a whole row. The layout manager and span lookup are built
 * in the constructor, but they read spanCount and appsModel from the adapter, so the grid is only
 * right once spanCount has been set. Accessibility row and index numbers are moved down by the
 * full-row items before each position, so they count icons only. Binding wires each icon's click
 * handler, and attaching or detaching a view links the icon to or unlinks it from its AppInfo.
 * Clicks send an analytics event before tracking.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.CellRectListener;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public final class AllAppsGridAdapter extends RecyclerView.Adapter implements CellRectListener {
    private final View.OnClickListener clickListener;
    public AllAppsCategoryController appsModel;
    final GridLayoutManager layoutManager;
    private final LayoutInflater inflater;
    private final View.OnLongClickListener longClickListener;

    public static final class AppViewHolder extends RecyclerView.ViewHolder {
        public AppViewHolder(View view) {
            super(view);
        }

        public final void setTitleBold() {
            if (this.itemView instanceof ShortcutIcon) {
                ((ShortcutIcon) this.itemView).setBold(true);
            }
        }

        public final void clearTitleBold() {
            if (this.itemView instanceof ShortcutIcon) {
                ((ShortcutIcon) this.itemView).setBold(false);
            }
        }
    }

    public class AppsGridLayoutManager extends GridLayoutManager {

        public AppsGridLayoutManager(Context context) {
            // Starts with one span, vertical orientation and no reverse layout; the span count is
            // set to the column count later by calling setSpanCount.
            super(context, 1, 1, false);
        }

        // Counts the items up to the given position that are not app icons.
        private int countNonHeaderItems(int position) {
            // Despite the comment above, it counts items whose viewType shares no bit with 70
            // (2|4|64), so types 2, 4 and 64 are skipped and a type-16 item is counted. On an
            // empty list the bound is min(-1, -1), so the loop never runs and the result is 0.
            int count = 0;
            List list = AllAppsGridAdapter.this.appsModel.items;
            for (int index = 0; index <= Math.min(position, AllAppsGridAdapter.this.appsModel.items.size() - 1); index++) {
                if (!AllAppsGridAdapter.hasFlag(((AllAppsCategoryController.AppItem) list.get(index)).viewType, 70)) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public int getPaddingBottom() {
            return 0;
        }

        @Override
        public int getRowCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
            if (AllAppsGridAdapter.this.appsModel == null) {
                return 0;
            }
            // Each full-row item counted here takes a grid row of its own, so removing them leaves
            // the rows that hold icons. For example, 7 rows with 2 divider items are reported as
            // 5.
            return super.getRowCountForAccessibility(recycler, state) - countNonHeaderItems(AllAppsGridAdapter.this.appsModel.items.size() - 1);
        }

        @Override
        public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
            super.onInitializeAccessibilityEvent(accessibilityEvent);
            if (AllAppsGridAdapter.this.appsModel == null) {
                return;
            }
            android.support.v4.view.accessibility.AccessibilityRecordCompat accessibilityEventRecord = android.support.v4.view.accessibility.AccessibilityEventCompat.asRecord(accessibilityEvent);
            AllAppsCategoryController model = AllAppsGridAdapter.this.appsModel;
            // The item count is taken from appsByAZ rather than from items, so rows that are not
            // apps are left out of the total.
            accessibilityEventRecord.setItemCount(model.appsByAZ == null ? 0 : model.appsByAZ.size());
            // Each index is moved down by the counted items at or before it and clamped at 0. For
            // example, fromIndex 5 with one divider at position 2 becomes 4.
            int max = Math.max(0, accessibilityEventRecord.getFromIndex() - countNonHeaderItems(accessibilityEventRecord.getFromIndex()));
            accessibilityEventRecord.setFromIndex(max);
            max = Math.max(0, accessibilityEventRecord.getToIndex() - countNonHeaderItems(accessibilityEventRecord.getToIndex()));
            accessibilityEventRecord.setToIndex(max);
        }

        @Override
        public void onInitializeAccessibilityNodeInfoForItem(RecyclerView.Recycler recycler, RecyclerView.State state, View view, android.support.v4.view.accessibility.AccessibilityNodeInfoCompat accessibilityNodeInfoRecord) {
            super.onInitializeAccessibilityNodeInfoForItem(recycler, state, view, accessibilityNodeInfoRecord);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            android.support.v4.view.accessibility.AccessibilityNodeInfoCompat.CollectionItemInfoCompat collectionItemInfo = accessibilityNodeInfoRecord.getCollectionItemInfo();
            if (layoutParams instanceof GridLayoutManager.LayoutParams && collectionItemInfo != null) {
                GridLayoutManager.LayoutParams gridParams = (GridLayoutManager.LayoutParams) layoutParams;
                // Only the row index is changed, by the counted items up to and including this
                // view's adapter position. Every other field is copied from the existing info.
                accessibilityNodeInfoRecord.setCollectionItemInfo(android.support.v4.view.accessibility.AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(collectionItemInfo.getRowIndex() - countNonHeaderItems(gridParams.getViewAdapterPosition()), collectionItemInfo.getRowSpan(), collectionItemInfo.getColumnIndex(), collectionItemInfo.getColumnSpan(), collectionItemInfo.isHeading(), collectionItemInfo.isSelected()));
            }
        }

    }

    public final class AppsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        public AppsSpanSizeLookup() {
            setSpanIndexCacheEnabled(true);
        }

        @Override
        public final int getSpanSize(int position) {
            // With no items list yet, every position takes the full row.
            if (AllAppsGridAdapter.this.appsModel.items == null) {
                return AllAppsGridAdapter.this.spanCount;
            }
            // A non-icon item takes all spanCount columns, while an icon takes one column. With 4
            // columns, a divider fills a row and four icons share one.
            if (!AllAppsGridAdapter.isIconType(AllAppsGridAdapter.this.appsModel.items.get(position).viewType)) {
                return AllAppsGridAdapter.this.spanCount;
            }
            return 1;
        }
    }

    /**
     * Read by both createAppViewHolder and onBindViewHolder. Only binding turns the highlight off
     * again on a reused view.
     */
    boolean highlighted = false;
    private final AppsSpanSizeLookup mSpanSizeLookup;
    private final Launcher launcher;
    View.OnFocusChangeListener mFocusChangeListener;
    int spanCount;
    ViewHolderListener viewHolderListener;

    public interface ViewHolderListener {
        void onBindHolder(AppViewHolder holder);

        void onRecycleHolder(AppViewHolder holder);
    }

    public AllAppsGridAdapter(Launcher launcher, AllAppsCategoryController appsModel, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.launcher = launcher;
        this.appsModel = appsModel;
        this.mSpanSizeLookup = new AppsSpanSizeLookup();
        this.layoutManager = new AppsGridLayoutManager(launcher);
        this.layoutManager.setRecycleChildrenOnDetach(true);
        this.layoutManager.setSpanSizeLookup(this.mSpanSizeLookup);
        this.inflater = LayoutInflater.from(launcher);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * Set as the click handler at creation time. onBindViewHolder replaces it for icon items.
     */
    @SensorsDataInstrumented
    private void onIconClick(View view) {
        this.clickListener.onClick(view);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onAppLaunchClick(AppViewHolder holder, int position, View view) {
        this.clickListener.onClick(view);
        // A launch from the drawer counts towards the predicted apps.
        PredictiveAppProvider.getInstance().updatePredictionsFor(this.appsModel.items.get(position).appInfo.getComponentKey());
        AnalyticsEvent event = AnalyticsEvent.create("Launch_App");
        // Type-4 launches record their position, and type-2 launches record a category. The
        // category is 0 outside category mode, and 0 when the all-apps category is shown.
        if (holder.getItemViewType() == 4) {
            event.put("rmd_index", position);
        }
        if (holder.getItemViewType() == 2) {
            if (DefaultPrefManager.sInstance.isAllAppsModeCategory()) {
                if (this.appsModel.categoryId == AllAppsCategoryContainerView.ALL_APPS_CATE_ID.intValue()) {
                    event.put("category_id", 0);
                } else {
                    event.put("category_id", this.appsModel.categoryId);
                }
            } else {
                event.put("category_id", 0);
            }
        }
        event.commit();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public static boolean isDividerType(int viewType) {
        return hasFlag(viewType, 16);
    }

    /**
     * True when value and mask share any bit, so a mask may test several types at once.
     */
    public static boolean hasFlag(int value, int mask) {
        return (value & mask) != 0;
    }

    public static boolean isIconType(int viewType) {
        return hasFlag(viewType, 6);
    }

    public final AppViewHolder createAppViewHolder(ViewGroup viewGroup, int viewType) {
        // Only types 2, 4, 16 and 64 are handled, and any other type throws. Type 64 gets an empty
        // plain View.
        if (viewType == 2 || viewType == 4) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) this.inflater.inflate(R.layout.allapps_item, viewGroup, false);
            shortcutIcon.setOnClickListener(view -> onIconClick(view));
            shortcutIcon.setOnLongClickListener(this.longClickListener);
            shortcutIcon.setOnFocusChangeListener(this.mFocusChangeListener);
            // Only the y of the cell Point is used, so the icon gets the cell height.
            shortcutIcon.getLayoutParams().height = new Point(GridUtils.getCellWidth(), GridUtils.getCellHeight()).y;
            if (this.highlighted) {
                shortcutIcon.setHighlighted(true);
            }
            return new AppViewHolder(shortcutIcon);
        } else if (viewType == 16) {
            return new AppViewHolder(this.inflater.inflate(R.layout.drawer_predict_app_divider, viewGroup, false));
        } else if (viewType == 64) {
            return new AppViewHolder(new View(viewGroup.getContext()));
        } else {
            throw new RuntimeException("Unexpected view type=" + viewType);
        }
    }

    @Override
    public final void setRect(int position, Rect rect) {
        // The first row, which holds positions below the column count, gets no top gap. With 4
        // columns, position 3 gets top 0 and position 4 gets the vertical gap. Only icon types
        // change rect; other types leave it as it was.
        int H = position < GridUtils.getColumnCount() ? 0 : GridUtils.getCellVerticalGap();
        if (getItemViewType(position) == 2) {
            rect.set(0, H, 0, GridUtils.getCellVerticalGap());
        } else if (getItemViewType(position) == 4) {
            rect.set(0, H, 0, GridUtils.getCellVerticalGap());
        }
    }

    @Override
    public final int getItemCount() {
        return this.appsModel != null ? this.appsModel.items.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // This assumes appsModel is set. getItemCount allows it to be null, but this method does
        // not.
        return this.appsModel.items.get(position).viewType;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
        int itemViewType = appViewHolder.getItemViewType();
        if (itemViewType == 2 || itemViewType == 4) {
            AppInfo appInfo = this.appsModel.items.get(position).appInfo;
            ShortcutIcon shortcutIcon = (ShortcutIcon) appViewHolder.itemView;
            // Both branches are needed because holders are reused. A highlight set for one binding
            // would otherwise stay on the view.
            if (this.highlighted) {
                shortcutIcon.setHighlighted(true);
            } else {
                shortcutIcon.setHighlighted(false);
            }
            shortcutIcon.bindAppInfo(this.launcher, appInfo, false);
            shortcutIcon.setOnClickListener(view -> onAppLaunchClick(appViewHolder, position, view));
            shortcutIcon.setOnLongClickListener(this.longClickListener);
            // The title color is applied only when both the title view and the model color exist.
            // Otherwise the icon keeps the color it already had.
            if (!(shortcutIcon.getTitle() == null || this.appsModel.titleColor == null)) {
                shortcutIcon.getTitle().setTextColor(this.appsModel.titleColor);
            }
        }
        // The listener is told about every bound holder, including dividers and empty views.
        if (this.viewHolderListener != null) {
            this.viewHolderListener.onBindHolder(appViewHolder);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createAppViewHolder(viewGroup, viewType);
    }

    @Override
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder viewHolder) {
        // Returning true tells RecyclerView to recycle the holder even though it still has
        // transient state.
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
        super.onViewAttachedToWindow(appViewHolder);
        int itemViewType = appViewHolder.getItemViewType();
        // While attached, the icon is registered with the AppInfo held in its tag.
        // onViewDetachedFromWindow removes it, so each add has a matching remove.
        if (itemViewType == 2 || itemViewType == 4) {
            ShortcutIcon view = (ShortcutIcon) appViewHolder.itemView;
            AppInfo tag = (AppInfo) view.getTag();
            if (tag != null) {
                tag.addShortcutIcon(view);
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
        super.onViewDetachedFromWindow(appViewHolder);
        int itemViewType = appViewHolder.getItemViewType();
        if (itemViewType == 2 || itemViewType == 4) {
            ShortcutIcon view = (ShortcutIcon) appViewHolder.itemView;
            AppInfo tag = (AppInfo) view.getTag();
            if (tag != null) {
                tag.removeShortcutIcon(view);
            }
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
        super.onViewRecycled(appViewHolder);
        // This is paired with onBindHolder, so the listener sees each holder released after it was
        // bound.
        if (this.viewHolderListener != null) {
            this.viewHolderListener.onRecycleHolder(appViewHolder);
        }
    }
}
