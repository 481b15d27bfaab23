/*
 * Adapter that shows up to a given number of recommended items, each as an icon with a title and
 * an optional new badge, styled for dark or light mode. getView reuses recycled views through a
 * ViewHolder stored in the view's tag and rebinds it to the position. Clicks and long clicks pass
 * the item container, whose tag carries the item's tag, to the listener. A click also clears the
 * item's new flag and rebinds the row.
 */
package com.mi.globallauncher.recommend;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.globallauncher.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public final class RecommendAdapter extends BaseAdapter {
    private List<RecommendItem> items = new ArrayList<>();
    private Context context;
    public boolean darkMode;
    /**
     * Must be set before any row is clicked, since the click handlers call it without a null
     * check.
     */
    public ItemActionListener listener;
    /**
     * Multiplies the base icon size; for example, a 150 px dimension with scale 0.8 gives 120 px
     * square icons.
     */
    public float iconScale = 1;

    public RecommendAdapter(Context context) {
        this.context = context;
    }


    final class ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView name;

        public ViewHolder(View convertView) {
            container = (RelativeLayout) convertView.findViewById(R.id.item_container);
            icon = (ImageView) convertView.findViewById(R.id.item_icon);
            name = (TextView) convertView.findViewById(R.id.item_name);
        }

        public final void bind(int position) {
            if (items == null || items.size() == 0) {
                return;
            }
            RecommendItem item = items.get(position);
            int iconWidth = (int) (icon.getResources().getDimensionPixelSize(R.dimen.dp60) * iconScale);
            icon.getLayoutParams().width = iconWidth;
            icon.getLayoutParams().height = iconWidth;
            icon.requestLayout();

            container.setTag(item.tag);
            icon.setImageDrawable(item.icon);
            name.setText(item.title);
            if (item.isNew) {
                name.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.new_install_notification), null, null, null);
            } else {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            if (darkMode) {
                name.setTextColor(ContextCompat.getColor(name.getContext(), R.color.alpha70black));
            } else {
                name.setTextColor(ContextCompat.getColor(name.getContext(), R.color.white));
            }
        }
    }

    public final void setItems(List<RecommendItem> recommendItems, int length) {
        items.clear();
        if (recommendItems != null && recommendItems.size() != 0) {
            // Keeps at most length items: with 8 items and length 5 the first 5 are shown, and
            // with 3 items all 3 are shown; null or empty input clears the list.
            length = Math.min(recommendItems.size(), length);
            // Copies references, so the adapter shares the RecommendItem objects and its isNew
            // change is visible to their owner.
            items.addAll(recommendItems.subList(0, length));
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.all_apps_search_recommend_item, null);
            holder = new ViewHolder(convertView);
            holder.bind(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.bind(position);
        }
        // Listeners are reattached on every bind because a recycled view now shows a different
        // position.
        convertView.setOnClickListener(v -> onItemClick(position, holder, v));
        convertView.setOnLongClickListener(v -> onItemLongClick(v));
        return convertView;
    }

    @SensorsDataInstrumented
    private void onItemClick(int position, ViewHolder holder, View v) {
        listener.onItemClicked(v.findViewById(R.id.item_container));
        RecommendItem item = items.get(position);
        // Clears the badge in the data and rebinds this row at once, so the badge disappears
        // without a full refresh.
        item.isNew = false;
        holder.bind(position);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private boolean onItemLongClick(View v) {
        listener.onItemLongClicked(v.findViewById(R.id.item_container));
        // Returning false leaves the long press unconsumed, so the click handler also runs when
        // the touch is released.
        return false;
    }

    public interface ItemActionListener {
        void onItemClicked(View view);

        void onItemLongClicked(View view);
    }
}
