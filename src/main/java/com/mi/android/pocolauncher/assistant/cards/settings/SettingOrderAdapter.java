/*
 * Supplies the rows of a draggable settings list. Each row shows one SettingItem with its title,
 * summary, icon, drag handle and an add or remove button. Row ids come from the itemIds map, built
 * by setItems and extended by addItem, so the list view can track rows while they are dragged. In
 * edit mode the drag handle starts a drag through DynamicListView, and the button disables the
 * card. Otherwise the handle is dimmed and the button enables the card. Either way,
 * SettingChangeListener is then told about the change.
 */
package com.mi.android.pocolauncher.assistant.cards.settings;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.api.StockPreferences;
import com.mi.android.pocolauncher.assistant.util.CardStatusUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.DynamicListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingOrderAdapter extends BaseAdapter {
    private Context context;
    private DynamicListView listView;
    private LayoutInflater inflater;
    /**
     * Maps each item to its row id: its index after setItems, or one above the largest id for an
     * added item. SettingItem does not override equals, so keys match by identity.
     */
    private Map<Object, Integer> itemIds;
    /**
     * The constructor argument decides this value. In edit mode a tap on the button turns a card
     * off, and otherwise it turns a card on.
     */
    private boolean editMode;
    /**
     * When false, button taps change nothing and call no listener, but the click is still tracked.
     */
    boolean toggleEnabled;
    /**
     * May be null, in which case toggles only update CardStatusUtils.
     */
    SettingChangeListener listener;
    /**
     * Each change to this list goes through the methods below, which keep itemIds in step and call
     * notifyDataSetChanged.
     */
    List<SettingItem> items;

    public interface SettingChangeListener {
        void onItemToggled(SettingItem item, boolean isBeingShown);
    }

    /**
     * The constructor argument overrides the earlier assignment of editMode.
     */
    public SettingOrderAdapter(Context context, DynamicListView listView, boolean editMode) {
        this.items = new ArrayList<>();
        this.editMode = true;
        this.toggleEnabled = true;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listView = listView;
        this.editMode = editMode;
        this.itemIds = new HashMap<>();
    }

    /**
     * Returns null for any out-of-range position instead of throwing.
     */
    public final SettingItem getItemAt(int position) {
        if (this.items == null || position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    /**
     * Matching uses equals, which SettingItem does not override, so only the same instance is
     * removed. Its row id is dropped with it.
     */
    public final void removeItem(SettingItem item) {
        if (this.items.contains(item)) {
            this.items.remove(item);
            this.itemIds.remove(item);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents and renumbers the ids from 0, so after this call each row's id equals
     * its index.
     */
    public final void setItems(List<SettingItem> list) {
        this.items.clear();
        this.items.addAll(list);
        this.itemIds.clear();
        for (int i = 0; i < this.items.size(); i++) {
            this.itemIds.put(this.items.get(i), (i));
        }
        this.notifyDataSetChanged();
    }

    /**
     * An item already present is ignored. A new item gets an id one above the largest id in use.
     */
    public final void addItem(SettingItem settingItem) {
        if (!this.items.contains(settingItem)) {
            this.items.add(settingItem);
            // Scans the ids in use for the largest. For ids {0, 1, 2} the new id is 3, and for an
            // empty map it is 0.
            int newId = 0;
            for (Integer id : this.itemIds.values()) {
                if (id != null && id >= newId) {
                    newId = id + 1;
                }
            }
            this.itemIds.put(settingItem, Integer.valueOf(newId));
            this.notifyDataSetChanged();
        }
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int n) {
        return this.getItemAt(n);
    }

    /**
     * Returns the id stored for the item at position n. It returns -1 when the position is out of
     * range, the map is empty, or the item has no id.
     */
    public final long getItemId(int n) {
        if (n >= 0 && n < this.items.size()) {
            if (this.itemIds == null || this.itemIds.isEmpty()) {
                return -1L;
            }
            final Object value = this.itemIds.get(this.items.get(n));
            if (value != null) {
                return Long.parseLong(String.valueOf(value));
            }
        }
        return -1L;
    }

    /**
     * Reuses the holder stored in the view's tag when a view is recycled. Only a new inflate
     * creates a holder.
     */
    public final View getView(int n, View inflate, ViewGroup viewGroup) {
        final SettingViewHolder vh;
        if (inflate == null) {
            inflate = this.inflater.inflate(R.layout.ms_setting_order_item, viewGroup, false);
            vh = new SettingViewHolder(inflate);
            inflate.setTag(vh);
        } else {
            vh = (SettingViewHolder) inflate.getTag();
        }
        vh.bind(n);
        return inflate;
    }

    /**
     * Returns true only below API level KITKAT_WATCH, so newer platforms treat row ids as
     * unstable.
     */
    public final boolean hasStableIds() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * Caches one row's views and remembers the position last bound, which both the drag start and
     * the toggle callback use.
     */
    final class SettingViewHolder implements View.OnTouchListener {
        private View dragView;
        private ImageView iconView;
        private int position;
        private ImageView operateView;
        private TextView summaryView;
        private TextView titleView;

        @SensorsDataInstrumented
        private void onOperateClick(final SettingItem item, View v) {
            if (SettingOrderAdapter.this.toggleEnabled) {
                // The listener gets the item now at the bound position, while the status change
                // uses the item captured when the row was bound.
                CardStatusUtils.setCardEnabled(SettingOrderAdapter.this.context, item.getPrefKey(), !SettingOrderAdapter.this.editMode);
                if (SettingOrderAdapter.this.listener != null) {
                    SettingOrderAdapter.this.listener.onItemToggled(SettingOrderAdapter.this.getItemAt(this.position), !SettingOrderAdapter.this.editMode);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Fills a row for the given position and rewires its touch and click handlers, because
         * recycled views keep handlers from earlier rows.
         */
        public final void bind(int position) {
            this.position = position;
            final SettingItem item = SettingOrderAdapter.this.getItemAt(position);
            new StringBuilder("bindEntry: ").append(item.toString());
            String prefKey = item.getPrefKey();
            int listIconId = item.getListIconId();
            // A row with an empty pref key returns before any view is set, so a recycled view
            // keeps whatever it showed before.
            if (TextUtils.isEmpty(prefKey)) {
                return;
            }
            this.titleView.setText(item.getTitleId());
            // setText with an invalid resource id throws, and in that case the row shows the title
            // a second time.
            try {
                this.summaryView.setText(item.getContentId());
            } catch (Exception e) {
                this.summaryView.setText(item.getTitleId());
            }
            // In edit mode the handle is opaque and draggable. Otherwise it is dimmed to half
            // alpha and its touch listener is cleared.
            if (SettingOrderAdapter.this.editMode) {
                this.dragView.setOnTouchListener(this);
                this.dragView.setAlpha(1.0f);
                this.operateView.setImageResource(R.drawable.ms_setting_list_remove_icon);
            } else {
                this.dragView.setOnTouchListener(null);
                this.dragView.setAlpha(0.5f);
                this.operateView.setImageResource(R.drawable.ms_setting_list_add_icon);
            }
            // Clears a leftover tag from a recycled view when this item has no icon URL.
            if (this.iconView.getTag() != null && TextUtils.isEmpty(item.getIconUrl())) {
                this.iconView.setTag(null);
            }
            // Color schema 1 picks the red stock icon and 0 picks the green one. Any other value
            // falls back to the item's list icon.
            if (item.getPrefKey().equals("key_stock")) {
                if (StockPreferences.getColorSchema(SettingOrderAdapter.this.context) == 1) {
                    this.iconView.setImageResource(R.drawable.ms_m_stock_red);
                } else if (StockPreferences.getColorSchema(SettingOrderAdapter.this.context) == 0) {
                    this.iconView.setImageResource(R.drawable.ms_m_stock_green);
                } else if (listIconId != 0 && listIconId != -1) {
                    this.iconView.setImageResource(listIconId);
                }
            } else if (listIconId != 0 && listIconId != -1) {
                this.iconView.setImageResource(listIconId);
            }
            // The lambda captures this row's item, so the click acts on the item bound here.
            this.operateView.setOnClickListener(v -> SettingViewHolder.this.onOperateClick(item, v));
        }

        public SettingViewHolder(View view) {
            this.titleView = (TextView) view.findViewById(R.id.name);
            this.summaryView = (TextView) view.findViewById(R.id.setting_symbol);
            this.iconView = (ImageView) view.findViewById(R.id.setting_icon);
            this.operateView = (ImageView) view.findViewById(R.id.btn_operate);
            this.dragView = view.findViewById(R.id.drag);
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // Starts a drag only on the first touch of a gesture. Returning false lets the event
            // continue to other handlers.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                SettingOrderAdapter.this.listView.startDrag(this.position);
            }
            return false;
        }
    }
}
