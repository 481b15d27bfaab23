/*
 * Lists drawer background choices in a RecyclerView, one row per DrawerBackgroundItem in items.
 * The row whose uiMode equals selectedUiMode is shown checked and highlighted. selectedUiMode
 * starts from the stored drawer UI mode. Tapping an unchecked row makes that row's mode the
 * selection, rebinds every row and notifies onItemClickListener. items and onItemClickListener are
 * package fields that the owner fills in.
 */
package com.miui.home.settings.background;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.util.DisplayUtils;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.LauncherUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public final class DrawerBackgroundAdapter extends RecyclerView.Adapter {

    /**
     * Optional; it is called with the tapped row view only when the selection changes.
     */
    View.OnClickListener onItemClickListener;

    List<DrawerBackgroundItem> items;

    /**
     * Compared with each item's uiMode to decide which row is checked, so every item sharing that
     * mode shows as checked.
     */
    int selectedUiMode;
    private Context context;

    private int itemWidth;

    public DrawerBackgroundAdapter(Context context) {
        this.items = new ArrayList<>();
        this.selectedUiMode = DefaultPrefManager.sInstance.getDrawerUiMode();
        this.context = context;
        // The screen width minus 90 dp, shared equally by the items when bound. For example, a
        // 1080 px screen at density 3 gives 1080 - 270 = 810 px, or 405 px each for two items.
        // Computed once, so a later width change is not reflected.
        this.itemWidth = DisplayUtils.getScreenWidth() - LauncherUtils2.dpToPx(this.context, 90.0F);
    }

    /**
     * Shows the check box only for the selected row and gives its title the blue_A1 colour, or
     * ui_mode_70_black otherwise. Both states are written every time because holders are recycled.
     */
    private static void bindCheckState(DrawerBackgroundViewHolder holder, boolean state) {
        holder.checkBox.setChecked(state);
        holder.checkBox.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        holder.titleView.setTextColor(ContextCompat.getColor(holder.titleView.getContext(), state ? R.color.blue_A1 : R.color.ui_mode_70_black));
    }

    @SensorsDataInstrumented
    private void onItemChecked(
            CheckBox checkBox,
            DrawerBackgroundItem item, View which) {

        // The check box still holds its state from the last bind, so tapping the selected row only
        // records the click. Only an unselected row changes selectedUiMode and causes a full
        // rebind.
        if (!checkBox.isChecked()) {
            selectedUiMode = item.uiMode;
            notifyDataSetChanged();

            if (onItemClickListener != null) {
                onItemClickListener.onClick(which);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(which);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    final class DrawerBackgroundViewHolder extends RecyclerView.ViewHolder {
        public View colorItem;
        public CheckBox checkBox;
        public TextView titleView;

        public DrawerBackgroundViewHolder(View itemView) {
            super(itemView);
            this.colorItem = itemView.findViewById(R.id.drawer_color_item);
            this.checkBox = itemView.findViewById(R.id.drawer_color_checkbox);
            this.titleView = itemView.findViewById(R.id.drawer_color_title);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions are ignored, and holders of any other type are left unbound.
        if (position >= 0 && position < this.getItemCount()) {
            DrawerBackgroundItem item = this.items.get(position);
            if (holder instanceof DrawerBackgroundAdapter.DrawerBackgroundViewHolder) {
                DrawerBackgroundAdapter.DrawerBackgroundViewHolder viewHolder = (DrawerBackgroundAdapter.DrawerBackgroundViewHolder) holder;
                // The width is set before the row is laid out, so each swatch takes an equal share
                // of the remaining width.
                viewHolder.colorItem.getLayoutParams().width = this.itemWidth / this.getItemCount();
                viewHolder.colorItem.setBackgroundResource(item.backgroundResId);
                viewHolder.titleView.setText(item.titleResId);
                CheckBox checkBox = viewHolder.checkBox;
                if (item.uiMode == this.selectedUiMode) {
                    bindCheckState(viewHolder, true);
                } else {
                    bindCheckState(viewHolder, false);
                }

                // The lambda captures this row's item and check box, so a click refers to whatever
                // was last bound to this holder.
                viewHolder.itemView.setOnClickListener(vx -> this.onItemChecked(checkBox, item, vx));
            }

            return;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_background_item, parent, false);
        return new DrawerBackgroundAdapter.DrawerBackgroundViewHolder(view);
    }
}
