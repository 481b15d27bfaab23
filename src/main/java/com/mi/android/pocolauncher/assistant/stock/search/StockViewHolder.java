/*
 * Holds the views of one search row and forwards its clicks to a listener supplied by the adapter.
 * On each bind the adapter sets keyword and item and attaches this holder to the add button.
 * onClick reads item.selected to choose between removing and adding, so a row must be bound before
 * it is clicked. A click anywhere else on the row goes to onItemClick.
 */
package com.mi.android.pocolauncher.assistant.stock.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class StockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private StockItemListener listener;

    String keyword;
    Context context;
    TextView nameView;
    TextView exchangeView;
    TextView codeView;
    ImageView addButton;
    /**
     * Highlight color for the matched query text, resolved once per holder from the context.
     */
    int color;
    SearchItem item;
    private View splitLine;

    public StockViewHolder(Context context, View view, StockItemListener listener) {
        super(view);
        this.context = context;
        nameView = (TextView) view.findViewById(R.id.name);
        exchangeView = (TextView) view.findViewById(R.id.exchange);
        codeView = (TextView) view.findViewById(R.id.code);
        addButton = (ImageView) view.findViewById(R.id.add);
        splitLine = view.findViewById(R.id.split_line);
        this.listener = listener;
        color = context.getResources().getColor(R.color.ms_launch_type_selected);
        // Only the row is wired here; the add button gets this listener when the adapter binds the
        // row.
        view.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add) {
            if (listener != null) {
                // Chooses by the row's flag before the listener changes it: a selected row asks to
                // remove, an unselected one asks to add.
                if (item.selected) {
                    listener.onRemoveStock(this);
                    addButton.setContentDescription(context.getString(R.string.ms_list_icon_add));
                } else {
                    listener.onAddStock(this);
                    addButton.setContentDescription(context.getString(R.string.ms_setting_btn_added));
                }
            }
        } else {
            if (listener != null) {
                listener.onItemClick(this);
            }
        }
        // Runs for every click, whether or not a listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Callbacks receive the holder so the adapter can resolve its current position.
     */
    public interface StockItemListener {
        void onItemClick(StockViewHolder stockViewHolder);

        void onAddStock(StockViewHolder stockViewHolder);

        void onRemoveStock(StockViewHolder stockViewHolder);
    }

}
