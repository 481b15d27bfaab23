/*
 * Binds a list of icon-pack entries to a RecyclerView grid, where each cell shows the entry's
 * icon, its label and a check box that is visible only when the entry is selected. The constructor
 * works out one padding value from the screen width, and every cell gets it on all four sides.
 * Clicks are passed to the package-visible listener field along with the position captured at bind
 * time. That field must be set before cells are bound, because binding skips the click handler
 * while it is null. The adapter keeps the list reference it was given, so the owner's edits appear
 * after a notify call.
 */
package com.miui.home.settings.iconpack;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.util.DisplayUtils;
import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import miui.content.res.IconCustomizer;

public final class IconPackAdapter extends RecyclerView.Adapter {
    private Context context;
    OnItemClickListener itemClickListener;
    /**
     * Padding in px for each side of a cell, rounded down by integer division. For example, a 1080
     * px screen at density 3 gives 1080 − 4×192 − 2×48 = 216, and 216 / 8 = 27.
     */
    private int itemSpacing;
    private List<IconPackManager.AppItem> items;

    final class IconViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView icon;
        private RelativeLayout itemHolder;
        public TextView title;

        public IconViewHolder(View itemView) {
            super(itemView);
            this.itemHolder = (RelativeLayout) itemView.findViewById(R.id.icon_pack_item_holder);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.state);
        }
    }

    interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    public IconPackAdapter(Context context, List<IconPackManager.AppItem> apps) {
        this.items = apps;
        this.context = context;
        // Width left after four 64dp icons and two 16dp margins, split over both sides of each icon
        this.itemSpacing = (DisplayUtils.getScreenWidth() - LauncherUtils2.dpToPx(this.context, 64.0f) * 4 - LauncherUtils2.dpToPx(this.context, 16.0f) * 2) / 8;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an entry's id changes when items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_pack_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // A stale position returns early and leaves the holder showing whatever it last displayed.
        if (position < 0 || position >= this.items.size()) {
            return;
        }
        // onCreateViewHolder only creates IconViewHolder, so this check passes for holders from
        // this adapter.
        if (viewHolder instanceof IconViewHolder) {
            IconViewHolder iconViewHolder = (IconViewHolder) viewHolder;
            iconViewHolder.itemHolder.setPadding(this.itemSpacing, this.itemSpacing, this.itemSpacing, this.itemSpacing);
            IconPackManager.AppItem item = this.items.get(position);
            // Every entry but the last gets the system icon style
            if (position != this.items.size() - 1 && LauncherUtils2.shouldApplyIconStyle()) {
                iconViewHolder.icon.setImageDrawable(IconCustomizer.generateIconStyleDrawable(item.icon));
            } else {
                // Reached for the last entry, and for every entry when shouldApplyIconStyle
                // returns false.
                iconViewHolder.icon.setImageDrawable(item.icon);
            }
            iconViewHolder.title.setText(item.label);
            iconViewHolder.checkBox.setChecked(item.selected);
            // INVISIBLE rather than GONE keeps the space the box takes up in the cell layout.
            iconViewHolder.checkBox.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            if (this.itemClickListener != null) {
                // Each bind sets a new listener that replaces the one from the holder's earlier
                // position. The position it reports is the value at bind time.
                iconViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override 
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        itemClickListener.onItemClick(view, position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
        }
    }
}
