/*
 * Adapts the locally stored stock list for the list view and binds each row through
 * StockItemViewHolder. Rows show name and symbol in the order set by the stored title schema.
 * Deleting a row tells the repository and removes the item from the in-memory list; clicking a row
 * opens that ticker. The stocks list is shared with the list container, which reorders it in place
 * during drags and replaces it on reload.
 */
package com.mi.android.pocolauncher.assistant.stock.home;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.api.StockRepository;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.helper.StockUtils;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import java.util.HashMap;
import java.util.List;

public final class StockListAdapter extends BaseAdapter {

    List<StockInfo> stocks;
    Context context;

    StockItemViewHolder.OnDragListener dragListener;

    io.reactivex.disposables.Disposable disposable;

    /**
     * Maps each StockInfo to its index at the last rebuild. Lookups depend on StockInfo equality,
     * and if the list holds equal entries the later index wins.
     */
    HashMap<StockInfo, Integer> idPositions = new HashMap<>();


    public StockListAdapter(Context context) {
        this.context = context;
        // The list is loaded synchronously when the adapter is created, and the id map is built
        // from it.
        this.stocks = StockRepository.getInstance(context).localStore.loadStocks();
        rebuildPositionMap();
    }

    final void rebuildPositionMap() {
        idPositions.clear();
        // A null or empty list leaves the map empty.
        if (stocks == null || stocks.size() == 0) {
            return;
        }
        for (int i = 0; i < stocks.size(); i++) {
            idPositions.put(stocks.get(i), i);
        }
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return stocks != null ? stocks.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // An out-of-range position returns -1. Otherwise the id is the item's index at the last
        // rebuild: after a drag swaps positions 0 and 1 with no rebuild, the item now at position
        // 0 still reports id 1.
        if (position < 0 || position >= stocks.size()) {
            return -1;
        }

        return idPositions.get(getItem(position));
    }

    private StockItemViewHolder.OnDeleteListener deleteListener = new StockItemViewHolder.OnDeleteListener() {
        @Override
        public final void onDelete(final int position) {
            "delete ".concat(String.valueOf(position));
            if (stocks == null || context == null) {
                return;
            }
            if (position < 0 || position >= stocks.size()) {
                return;
            }
            // A null entry skips the repository call but is still removed from the list below.
            if (stocks.get(position) == null) {
                // error
            } else {
                // Tells the repository to update this stock with false; the in-memory list is
                // changed separately below.
                StockRepository.getInstance(context)
                        .updateStock(stocks.get(position), false);
            }
            // Only the list is changed here; the id map keeps its old indexes until the next
            // rebuild.
            stocks.remove(position);
            notifyDataSetChanged();
        }
    };

    private StockItemViewHolder.OnItemClickListener clickListener = new StockItemViewHolder.OnItemClickListener() {
        @Override
        public final void onItemClick(final int position) {

            if (stocks == null || context == null) {
                return;
            }
            if (position < 0 || position >= stocks.size() || stocks.get(position) == null) {
                // error
            } else {
                // The ticker id is converted to a string before the ticker page is opened.
                StockUtils.openStockTicker(context, String.valueOf(stocks.get(position).getTickerIder()));
            }
        }
    };

    @Override
    public final boolean hasStableIds() {
        // Stable ids are reported only on SDK levels below KITKAT_WATCH.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
    }
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        StockItemViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, so the list view sets its layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.ms_stock_item_view, null);
            holder = new StockItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StockItemViewHolder) convertView.getTag();
        }
        // When no drag listener is set, a recycled holder keeps whatever listener it had before.
        if (dragListener != null) {
            holder.dragListener = dragListener;
        }
        holder.deleteListener = deleteListener;

        // The preference is read on every bind, so a schema change appears after the next
        // notifyDataSetChanged.
        holder.titleSchema =PrefsUtil.getInt("stock_title_schema", 0);
        holder.clickListener = clickListener;

        final StockInfo info = stocks.get(position);
        holder.position = position;
        // Schema 0 puts the name in nameView and the symbol in codeView, and 1 swaps them. Any
        // other value leaves both views showing their previous text.
        if (holder.titleSchema == 0) {
            holder.nameView.setText(info.getTickerName());
            holder.codeView.setText(info.getTickerSymbol());
        }else if (holder.titleSchema == 1) {
            holder.nameView.setText(info.getTickerSymbol());
            holder.codeView.setText(info.getTickerName());
        }
        holder.exchangeView.setText(info.getExchangeCode());

        return convertView;
    }
}
