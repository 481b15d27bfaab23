/*
 * Hosts the draggable stock list, the add button and the user id label, and connects the list view
 * to a StockListAdapter. onFinishInflate finds the child views, and the host must call setup
 * afterwards to create and attach the adapter. A touch on a row's drag handle starts the list's
 * drag. Each rearrange step reorders the adapter's list in place, and the end of a drag saves the
 * new order asynchronously. While attached to a window, a repository observer reloads the list on
 * events 1 and 2.
 */
package com.mi.android.pocolauncher.assistant.stock.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.globallaunches.commonlib.util.Observer;
import com.mi.android.globallaunches.commonlib.util.Observable;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.api.StockRepository;
import com.mi.android.pocolauncher.assistant.stock.helper.StockUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.DynamicListView;

import java.util.Collections;

public class StockListLayoutContainer extends LinearLayout implements View.OnClickListener {

    /**
     * Package-private so the host activity can refresh rows directly. It is null until setup runs.
     */
    StockListAdapter adapter;

    private DynamicListView stockList;
    private ImageView addButton;
    private TextView userIdView;

    private Observer stockChangeListener;

    public StockListLayoutContainer(Context context) {
        super(context);
    }

    public StockListLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockListLayoutContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //listener
    private DynamicListView.RearrangeListener rearrangeListener = new DynamicListView.RearrangeListener() {
        @Override
        public void onRearrangeStart() {
            // Stops parent views from taking over the touch stream during a drag; onRearrangeEnd
            // releases it.
            stockList.getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onRearrange(int from, int to) {
            StockListAdapter adapter_ = adapter;
            // The item moves by adjacent swaps. For from=1 and to=3, swap(1,2) then swap(2,3)
            // moves the item to index 3, and the items that were at 2 and 3 each shift up one.
            if (from < to) {
                for (int i = from; i < to; ++i) {
                    Collections.swap(adapter_.stocks, i, i + 1);
                }
            } else {
                for (int i = from; i > to; --i) {
                    Collections.swap(adapter_.stocks, i, i - 1);
                }
            }
            adapter_.notifyDataSetChanged();
        }

        @Override
        public void onRearrangeEnd() {
            StockListAdapter adapter_ = adapter;
            // Cancel a pending save before storing the new order
            if (adapter_.disposable != null && !adapter_.disposable.isDisposed()) {
                adapter_.disposable.dispose();
            }
            // The save runs on the computation scheduler, and the disposable is kept so the next
            // drag end can cancel it.
            adapter_.disposable = StockRepository.getInstance(adapter_.context).saveStocksAsync(adapter_.stocks)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();
            stockList.getParent().requestDisallowInterceptTouchEvent(false);
        }
    };


    private void onStockChanged(Observable eventType, Object event) {
        // Only event codes 1 and 2 trigger a reload, and no reload happens before setup has
        // created the adapter.
        if ((event.equals(1) || event.equals(2)) && adapter != null) {
            StockListAdapter adapter_ = adapter;
            if (adapter_.context != null) {
                // The list object is replaced, and the id map is rebuilt so ids match the new
                // indexes.
                adapter_.stocks = StockRepository.getInstance(adapter_.context).localStore.loadStocks();
                adapter_.rebuildPositionMap();
                adapter_.notifyDataSetChanged();
            }
        }
    }


    StockItemViewHolder.OnDragListener dragListener = new StockItemViewHolder.OnDragListener() {
        @Override
        public void onDragStart(int position) {
            stockList.startDrag(position);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new observer is created on each attach, and that same instance is unregistered on
        // detach.
        stockChangeListener = (eventType, event) -> onStockChanged(eventType, event);
        StockRepository.getInstance(getContext()).registerListener(stockChangeListener);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                StockListAdapter adapter_ = adapter;
                // At 8 or more stocks a toast is shown instead of opening search. With no adapter
                // yet, search opens.
                if (adapter_ != null && adapter_.getCount() >= 8) {
                    Toast.makeText(getContext().getApplicationContext(),
                            R.string.ms_stock_toast_add_max_count, Toast.LENGTH_SHORT).show();
                } else {
                    StockUtils.startSearchActivity(getContext());
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StockRepository.getInstance(getContext()).unregisterListener(stockChangeListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        stockList = (DynamicListView) findViewById(R.id.stock_list);

        addButton = (ImageView) findViewById(R.id.add);
        addButton.setOnClickListener(this);

        userIdView = (TextView) findViewById(R.id.user_id);
    }

    public void setUserId(String userId) {
        // The user id is formatted into the ms_user_id string.
        userIdView.setText(getResources().getString(R.string.ms_user_id, userId));
    }

    public void setup() {
        // setup must follow onFinishInflate because it uses stockList. The drag listener is set
        // before setAdapter so rows built by the first getView calls already carry it.
        adapter = new StockListAdapter(getContext());
        adapter.dragListener = dragListener;
        stockList.setAdapter(adapter);
        stockList.setRearrangeListener(rearrangeListener);
        stockList.setEmptyView(findViewById(R.id.empty_view));
    }

}
