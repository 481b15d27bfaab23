/*
 * Turns stock search results into rows, marking a row selected when its ticker id is in the
 * locally stored stock list. updateStocks rebuilds the rows, and the selected count, from that
 * store. A row's add or remove button flips the row's flag, adjusts the count, redraws the list
 * and writes the change through the repository. Tapping the row itself opens the stock's ticker
 * through the owning activity.
 */
package com.mi.android.pocolauncher.assistant.stock.search;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.api.StockRepository;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.helper.StockUtils;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends RecyclerView.Adapter {
    /**
     * Weak, so the adapter does not keep the activity alive; callers check for null before opening
     * tickers or toasting.
     */
    private WeakReference<Activity> activityRef;

    private ArrayList<SearchItem> items;
    /**
     * The application context from the constructor, used for repository access.
     */
    private Context context;
    /**
     * Query text set by the search screen and copied into each holder for highlighting.
     */
    String keyword;

    /**
     * Starts at the size of the whole stored list, not only the rows shown, and limits additions
     * to 8.
     */
    private int selectedCount;

    private WeakReference<View> emptyViewRef;

    private StockViewHolder.StockItemListener itemListener = new StockViewHolder.StockItemListener() {
        @Override
        public void onItemClick(StockViewHolder stockHolder) {
            if (context == null || items == null) {
                return;
            }
            // The bounds check also rejects -1, which RecyclerView reports for a holder that is
            // not in the list.
            int pos = stockHolder.getPosition();
            if (pos < 0 || pos >= items.size()) {
                return;
            }
            StockInfo stockInfo = items.get(pos).stockInfo;
            if(stockInfo != null) {
                Activity activity = activityRef==null?null:activityRef.get();
                if (activity != null) {
                    // The ticker id is passed as its decimal string.
                    StockUtils.openStockTicker(activity, String.valueOf(stockInfo.getTickerIder()));
                }
            }
        }

        @Override
        public void onAddStock(StockViewHolder stockHolder) {
            updateStockItem(stockHolder.getPosition(), true);
        }

        @Override
        public void onRemoveStock(StockViewHolder stockHolder) {
            updateStockItem(stockHolder.getPosition(), false);
        }

        // Example: with 8 stocks stored, an add shows the limit toast and changes nothing, while a
        // remove still goes through and drops the count to 7.
        private void updateStockItem(int pos, boolean added) {
            if (context == null) {
                return;
            }
            // At most 8 stocks can be selected
            if (selectedCount >= 8 && added) {
                Activity activity = activityRef==null?null:activityRef.get();
                if (activity != null) {
                    Toast.makeText(activity.getApplicationContext(), R.string.ms_stock_toast_add_max_count, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // The position is checked only after the limit test; a bad position leaves the flag,
            // the count and storage untouched.
            if (pos < 0 || pos >= items.size()) {
                new StringBuilder("updateStockItem(), invalid postion:").append(pos).toString();
                return;
            }

            SearchItem searchItem = items.get(pos);
            searchItem.selected = added;
            if (added) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            // Redraws every row so the toggled button icon is rebound.
            notifyDataSetChanged();

            // Persisted after the in-memory flag and count have changed; the repository receives
            // the same StockInfo that the row holds.
            StockRepository.getInstance(context).updateStock(searchItem.stockInfo, added);
        }
    };

    /**
     * The context must be an Activity, or the cast throws; only the application context is kept
     * strongly.
     */
    public SearchResultAdapter(Context context) {
        this.activityRef = new WeakReference<>((Activity) context);
        this.context = ((Activity) context).getApplication();
    }

    /**
     * Null input returns null, giving zero rows. Example: stored ids {1, 5} and results with ids
     * [5, 7] give rows selected [true, false] and selectedCount 2.
     */
    private ArrayList<SearchItem> buildItems(List<StockInfo> stocks) {
        if (stocks == null) {
            return null;
        }

        long start = System.currentTimeMillis();
        // Reads the stored list on the calling thread, which is the main thread when called from
        // the search screen.
        List<StockInfo> mySelectedList = StockRepository.getInstance(context).localStore.loadStocks();
        List<Integer> idList = new ArrayList<>();

        if (mySelectedList != null && mySelectedList.size() > 0) {
            for (StockInfo info : mySelectedList) {
                idList.add(info.getTickerIder());
            }
        }

        items = new ArrayList<>();
        selectedCount = idList.size();
        for (int i = 0; i < stocks.size(); i++) {
            SearchItem item = new SearchItem();
            item.stockInfo = stocks.get(i);
            item.tickerId = item.stockInfo.getTickerIder();
            item.selected = idList.contains(stocks.get(i).getTickerIder());
            items.add(item);
        }

        new StringBuilder().append(System.currentTimeMillis() - start);
        return items;
    }

    /**
     * Both buildItems and this assignment set items, so both end up holding the same list.
     */
    public final void updateStocks(List<StockInfo> stocks) {
        items = buildItems(stocks);
        notifyDataSetChanged();

        // The empty-view toggle runs only when a view was registered and is still alive.
        if ((emptyViewRef != null) && (emptyViewRef.get() != null)) {
            emptyViewRef.get().setVisibility((stocks == null || stocks.size() == 0) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StockViewHolder) {
            StockViewHolder stockHolder = (StockViewHolder) holder;
            stockHolder.keyword = keyword;
            SearchItem searchItem = items != null ? items.get(position) : null;
            stockHolder.item = searchItem;
            StockInfo stockInfo = searchItem.stockInfo;
            // Schema 0 shows name above code and 1 swaps them; any other value sets neither text
            // view.
            int titleSchema = PrefsUtil.getInt("stock_title_schema", 0);
            if (titleSchema == 0) {
                stockHolder.nameView.setText(AppUtil.highlightKeyword(stockHolder.color, stockInfo.getTickerName(), stockHolder.keyword));
                stockHolder.codeView.setText(AppUtil.highlightKeyword(stockHolder.color, stockInfo.getTickerSymbol(), stockHolder.keyword));
            } else if (titleSchema == 1) {
                stockHolder.nameView.setText(AppUtil.highlightKeyword(stockHolder.color, stockInfo.getTickerSymbol(), stockHolder.keyword));
                stockHolder.codeView.setText(AppUtil.highlightKeyword(stockHolder.color, stockInfo.getTickerName(), stockHolder.keyword));
            }
            stockHolder.exchangeView.setText(stockInfo.getExchangeCode());
            stockHolder.addButton.setImageResource(searchItem.selected ? R.drawable.ms_stock_added_icon : R.drawable.ms_stock_icon_add);
            // The holder itself handles the button click and tells it apart from a row click by
            // view id.
            stockHolder.addButton.setOnClickListener(stockHolder);
            if (searchItem.selected) {
                stockHolder.addButton.setContentDescription(stockHolder.context.getString(R.string.ms_setting_btn_added));
            } else {
                stockHolder.addButton.setContentDescription(stockHolder.context.getString(R.string.ms_list_icon_add));
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_search_item_view, parent, false);
        // Every holder shares the adapter's one listener and gets the application context, not the
        // activity.
        return new StockViewHolder(context, view, itemListener);
    }
}
