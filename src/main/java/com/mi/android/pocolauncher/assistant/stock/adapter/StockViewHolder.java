/*
 * Caches a stock row's child views and routes taps on the whole row to a listener. The adapter
 * fills the fields and sets position and listener on each bind. A click calls the listener with
 * this holder, then reports the click to the SensorsData tracker.
 */
package com.mi.android.pocolauncher.assistant.stock.adapter;

import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.widget.StockChangeTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class StockViewHolder implements View.OnClickListener {
    public interface OnItemClickListener {
        void onItemClick(StockViewHolder holder);
    }

    private View rootView;
    /**
     * Package-private so the adapter can rewrite it each time a recycled view is bound.
     */
    int position;
    OnItemClickListener listener;

    TextView nameView;
    TextView symbolView;
    TextView marketView;
    TextView priceView;
    TextView priceExtView;

    StockChangeTextView changeView;
    StockChangeTextView changeRateView;
    final View splitLine;

    StockViewHolder(View rootView) {
        this.rootView = rootView;
        splitLine = rootView.findViewById(R.id.split_line);
        nameView = (TextView) rootView.findViewById(R.id.name);
        marketView = (TextView) rootView.findViewById(R.id.market);
        symbolView = (TextView) rootView.findViewById(R.id.symbol);
        priceView = (TextView) rootView.findViewById(R.id.price);
        priceExtView = (TextView) rootView.findViewById(R.id.price_ext);
        changeView = (StockChangeTextView) rootView.findViewById(R.id.change);
        changeRateView = (StockChangeTextView) rootView.findViewById(R.id.change_rate);
        // The holder itself handles clicks on the root view, so one handler serves the view across
        // recycling.
        rootView.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // A click before the first bind finds no listener and is only tracked.
        if (listener != null) {
            listener.onItemClick(this);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
