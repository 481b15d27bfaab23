/*
 * Backs the category order settings list. Category rows sit between two fixed title rows: rows
 * above the hidden title are shown categories and rows below it are hidden ones. An
 * ItemTouchHelper lets rows be dragged, started by long press or by touching the drag icon. Each
 * drop sets the moved category's isEnable from the side it landed on, then sends the shown and
 * hidden categories in list order to the listener. At least one category must stay in the shown
 * section: both deletion and dragging out of that section are refused once only one shown category
 * remains.
 */
package com.miui.home.launcher.allapps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.model.AllAppsListItem;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.launcher.widget.SettingListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SettingOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Title row that separates shown categories (before it) from hidden ones (after it); its index
     * is the section boundary.
     */
    public AllAppsListItem hiddenTitle;
    public List<AllAppsListItem> items;
    private ItemTouchHelper itemTouchHelper;
    public OnOrderChangeListener listener;
    /**
     * Title row at the top of the list; canDropOver refuses it as a drop target.
     */
    public AllAppsListItem shownTitle;
    private Context context;
    /**
     * String resource ids by category id, used when a category has no name; a missing id reads as
     * 0.
     */
    private SparseIntArray nameResIds;

    public SettingOrderAdapter(Context context, SettingListView recyclerView) {
        this.context = context;
        items = new ArrayList<>();
        // Animator is removed, so moves and rebinds appear without item animation.
        recyclerView.setItemAnimator(null);
        inflater = LayoutInflater.from(context);
        new DragCallback();
        shownTitle = new AllAppsListItem(context.getString(R.string.all_apps_setting_title_display));
        hiddenTitle = new AllAppsListItem(context.getString(R.string.all_apps_setting_title_not_display));
        // Start with only the two titles, shown title first; category rows are inserted among them
        // elsewhere.
        items.add(shownTitle);
        items.add(hiddenTitle);
        ItemTouchHelper.Callback callback = new DragCallback();
        // Drag helper that uses DragCallback; startDrag in onDragTouch goes through it.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        nameResIds = AppCategoryManager.sInstance.getCategoryModel().getCategoryIds();
    }

    /**
     * Returns null for a position outside the list, which canDropOver relies on when the target
     * has no valid adapter position.
     */
    public final AllAppsListItem getItem(int itemPos) {
        if (itemPos < 0 || itemPos >= items.size() || items == null) {
            return null;
        }
        List<AllAppsListItem> items = this.items;
        return items.get(itemPos);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        List<AllAppsListItem> items = this.items;
        return items.get(position).type;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        switch (type) {
            case 0:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                String titleStr = items.get(position).title;
                titleViewHolder.titleView.setText(titleStr);
                // Only the title at position 0 gets the add button and its click listener; the
                // other title shows the gap view instead.
                boolean isShowBtn = holder.getAdapterPosition() == 0;
                if (isShowBtn) {
                    titleViewHolder.addButton.setVisibility(View.VISIBLE);
                    titleViewHolder.addButton.setOnClickListener(view -> onAddClicked(view));
                }
                titleViewHolder.addButton.setVisibility(isShowBtn ? View.VISIBLE : View.GONE);
                titleViewHolder.gapView.setVisibility(isShowBtn ? View.GONE : View.VISIBLE);
                break;
            case 2:
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                setItemBackground(holder, R.color.setting_order_item_bg);
                String itemNameStr = getItem(position).category.cateName;
                int cateId = getItem(position).category.cateId;
                // Uses the resource name only when the category has no text name and its id has a
                // mapped resource; otherwise the text name is shown, even if empty.
                if (TextUtils.isEmpty(itemNameStr) && nameResIds.get(cateId) != 0) {
                    itemHolder.nameView.setText(nameResIds.get(cateId));
                } else {
                    itemHolder.nameView.setText(itemNameStr);
                }
                // Selecting the name view puts the text in the selected state.
                itemHolder.nameView.setSelected(true);
                // Touching the drag icon starts a drag at once, without the long press.
                itemHolder.dragIcon.setOnTouchListener((view, motionEvent) -> SettingOrderAdapter.this.onDragTouch(holder, view, motionEvent));
                itemHolder.deleteButton.setOnClickListener((view -> onDeleteClicked(itemHolder, view)));
                break;
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflaterView;
        switch (viewType) {
            case 0:
                inflaterView = inflater.inflate(R.layout.setting_order_title_item_top, parent, false);
                return new TitleViewHolder(inflaterView);
            case 2:
                inflaterView = inflater.inflate(R.layout.setting_order_item, parent, false);
                return new ItemViewHolder(inflaterView);
            default:
                throw new RuntimeException("Unexpected view type");
        }
    }

    @SensorsDataInstrumented
    private void onAddClicked(View ignored) {
        if (listener != null) {
            listener.onAddRequested();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(ignored);
    }

    @SensorsDataInstrumented
    private void onDeleteClicked(ItemViewHolder itemHolder, View ignored) {
        int adapterPos = itemHolder.getAdapterPosition();
        // A row in the hidden section can always be deleted. A shown row can be deleted only if
        // another shown category remains: with items [shown title, A, hidden title, B], the hidden
        // title sits at 2, so deleting A shows the limit toast.
        if (adapterPos >= getHiddenTitlePosition() || !isMinLimitReached()) {
            listener.onCategoryHidden(adapterPos, getItem(adapterPos).category);
            SensorsDataAutoTrackHelper.trackViewOnClick(ignored);
        } else {
            Toast.makeText(context.getApplicationContext(), R.string.all_apps_setting_min_category_limit, Toast.LENGTH_SHORT).show();
            SensorsDataAutoTrackHelper.trackViewOnClick(ignored);
        }
    }

    private boolean onDragTouch(RecyclerView.ViewHolder holder, View ignored, MotionEvent event) {
        // Starts the drag on ACTION_DOWN and returns false, so the icon still receives the rest of
        // the touch events.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            itemTouchHelper.startDrag(holder);
        }
        return false;
    }

    /**
     * Returns -1 if the hidden title is no longer in the list.
     */
    public final int getHiddenTitlePosition() {
        return items.indexOf(hiddenTitle);
    }

    final class DragCallback extends ItemTouchHelper.Callback {
        /**
         * Keeps the limit toast to once per drag; clearView resets this when the drag ends.
         */
        boolean limitWarningShown = false;
        /**
         * Set when a drag or swipe starts and cleared in clearView.
         */
        boolean dragging = false;

        public DragCallback() {
        }

        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Title rows never move. Category rows allow up and down drag and no
            // swipe. No row reports movement while dragging is set.
            return viewHolder.getItemViewType() == 0 || dragging ?
                makeMovementFlags(0, 0) :
                makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();
            // A move is refused only when the last shown category is being dragged. Any other move
            // is applied as a chain of adjacent swaps: from 1 to 3 swaps (1,2) then (2,3), so the
            // row lands at 3 and rows 2 and 3 shift up by one.
            if (!(isMinLimitReached() && fromPos < getHiddenTitlePosition())) {
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        List<AllAppsListItem> list = items;
                        Collections.swap(list, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        List<AllAppsListItem> list = items;
                        Collections.swap(list, i, i - 1);
                    }
                }
                notifyItemMoved(fromPos, toPos);
                return true;
            } else if (toPos >= getHiddenTitlePosition() && !limitWarningShown) {
                limitWarningShown = true;
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.all_apps_setting_min_category_limit), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return false;
            }
        }

        @Override
        public final boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            int pos = target.getAdapterPosition();
            AllAppsListItem item = getItem(pos);
            // A row may be dropped onto anything but the top title or a position outside the list.
            return (item != null && item != shownTitle && super.canDropOver(recyclerView, current, target));
        }

        @Override
        public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            limitWarningShown = false;
            dragging = false;
            // A row dropped after the hidden title becomes hidden, and any row at or before it
            // becomes shown. Only the dropped row's flag changes; all other rows keep their
            // isEnable.
            boolean shouldDisable = viewHolder.getAdapterPosition() > getHiddenTitlePosition();
            setItemBackground(viewHolder, R.color.setting_order_item_bg);
            items.get(viewHolder.getAdapterPosition()).category.isEnable = !shouldDisable;
            // Works on a copy of the list, so the partition reads a fixed snapshot of the order.
            ArrayList<AllAppsListItem> arrayList = new ArrayList<>(items);
            List<Category> shownCategories = new ArrayList<>();
            List<Category> hiddenCategories = new ArrayList<>();
            // Rows without a category are skipped, and the rest are split by isEnable in list
            // order, so each list keeps the on-screen order.
            Observable.fromIterable(arrayList)
                    .filter((Predicate<AllAppsListItem>) item -> hasCategory(item))
                    .map((Function<AllAppsListItem, Category>) item -> getCategory(item))
                    .subscribe(category -> partitionCategory(shownCategories, hiddenCategories, category));
            if (listener != null) {
                listener.onOrderChanged(shownCategories, hiddenCategories);
            }
        }

        @Override
        public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Any state other than ItemTouchHelper's idle state 0 marks a drag in progress and
            // gives the row the highlight background; clearView later restores the normal one.
            if (actionState != 0) {
                dragging = true;
                setItemBackground(viewHolder, R.color.order_setting_item_not_show_bg);
            }
        }
    }

    private static Category getCategory(AllAppsListItem item) {
        return item.category;
    }

    private static boolean hasCategory(AllAppsListItem item) {
        return item.category != null;
    }

    private static void partitionCategory(List shownCategories, List hiddenCategories, Category category) {
        if (category.isEnable) {
            shownCategories.add(category);
        } else {
            hiddenCategories.add(category);
        }
    }

    /**
     * Title holders are left unchanged; only category rows change background.
     */
    private static void setItemBackground(RecyclerView.ViewHolder itemHolder, int shownArgs) {
        if (itemHolder instanceof ItemViewHolder) {
            ((ItemViewHolder) itemHolder).setBackgroundRes(shownArgs);
        }
    }

    private boolean isMinLimitReached() {
        // True when the hidden title sits at index 2, that is, one shown category between the top
        // title and the hidden title.
        return getHiddenTitlePosition() == 2;
    }

    public static final class TitleViewHolder extends RecyclerView.ViewHolder {
        View addButton;
        View gapView;
        TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            addButton = view.findViewById(R.id.btn_add);
            titleView = view.findViewById(R.id.title_name);
            gapView = view.findViewById(R.id.gap);
        }
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        View deleteButton;
        TextView nameView;
        TypefaceIconView dragIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            dragIcon = itemView.findViewById(R.id.drag);
            deleteButton = itemView.findViewById(R.id.btn_del);
        }

        public final void setBackgroundRes(int bgRes) {
            itemView.setBackgroundResource(bgRes);
        }
    }

    public interface OnOrderChangeListener {
        void onCategoryHidden(int index, Category category);

        void onOrderChanged(List<Category> shownCategories, List<Category> hiddenCategories);

        void onAddRequested();
    }
}
