/*
 * Shows the user's stock watchlist as a collapsible card: an empty view with an add button when
 * there are no stocks, otherwise a lazily inflated list fed by a StockAdapter. The card registers
 * with the StockRepository singleton in onEnter and is driven by its update() notifications, which
 * redraw from the stored list and then start a background quote fetch. Loads and quote fetches
 * share one Disposable, so starting either cancels the other. Results come back on the main thread
 * and go through showStocks, which handles both the empty and the filled layout and the
 * expand/collapse animation.
 */
package com.mi.android.pocolauncher.assistant.stock.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.Observable;
import com.mi.android.globallaunches.commonlib.util.Observer;
import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.model.TabInfo;
import com.mi.android.pocolauncher.assistant.stock.adapter.StockAdapter;
import com.mi.android.pocolauncher.assistant.stock.api.StockPreferences;
import com.mi.android.pocolauncher.assistant.stock.api.StockRepository;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.helper.StockUtils;
import com.mi.android.pocolauncher.assistant.stock.home.HomeActivity;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.mi.android.pocolauncher.assistant.widget.LinearLayoutForListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class StockCardView extends BaseView implements Observer {
    
    /**
     * Null before onEnter and again after onClear; onStocksUpdated checks it so a fetch that
     * finishes after onClear is dropped.
     */
    private StockRepository stockManager;
    private ImageView headerIcon;
    private View emptyView;
    private TextView addButton;
    private ViewStub contentViewStub;
    private View listContainer;
    private LinearLayoutForListView listView;
    /**
     * Holds at most one pending load or quote fetch; loadStocks and update() dispose it before
     * replacing it.
     */
    private Disposable subscription;
    private long lastUpdateTime;
    private StockAdapter adapter;
    /**
     * Last list passed to showStocks; update() also stores this exact instance as the view tag so
     * later quote results can be matched to it by identity.
     */
    private List<StockInfo> stocks;
    /**
     * Cached by updateHeaderIcon; 1 selects the red colour scheme, any other value the green one.
     */
    private int colorSchema;

    public StockCardView(Context context) {
        this(context, null);
    }

    public StockCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // cardPadding is static, so every instance writes the same shared value; showStocks uses
        // it as the height at or below which the content counts as collapsed.
        cardPadding = (int)context.getResources().getDimension(R.dimen.dp10);
    }
    
    private static void logError(Throwable t) {

    }

    private void showStocks(List<StockInfo> stocks) {
        // Re-reads the colour scheme and refreshes the adapter's current rows before the new list
        // is applied.
        loadDataInBackground();

        this.stocks = stocks;
        // Reassigned on every call so that header taps always run onSettingClick.
        headerLayout.setOnClickListener(v -> onSettingClick(v));

        if (isListEmpty(stocks)) {
            emptyView.setVisibility(View.VISIBLE);
            if (listContainer != null) {
                listContainer.setVisibility(View.GONE);
            }
            animateExpand(getContentView(), false);
            return;
        }
        
        // expand when the content is collapsed or hidden
        if (!expanded && (getContentView().getHeight() <= cardPadding || getContentView().getVisibility() == View.GONE)) {
            animateExpand(getContentView(), true);
        }

        // Always true here, because the empty case returned above.
        if (this.stocks.size() > 0) {
            contentViewStub.setVisibility(GONE);
            // The stub can be inflated only once, so the inflated container is kept and reused on
            // later calls.
            if (listContainer == null) {
                listContainer = contentViewStub.inflate();
                listView = listContainer.findViewById(R.id.list_view);
            }
            
            listContainer.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
            // The adapter reads the list from its public field, so the field must be set before
            // refresh() and setAdapter.
            adapter.stocks = this.stocks;
            adapter.refresh();
            listView.setAdapter(adapter);
        }
    }

    @SensorsDataInstrumented
    private void onSettingClick(View v) {
        if (isListEmpty(stocks)) {
            // toggle the empty view when the header is clicked
            boolean toExpand = !expanded;

            animateExpand(getContentView(), toExpand);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private static void reportError(Throwable t) {

    }

    private static boolean isListEmpty(List<StockInfo> list) {
        return list == null || list.isEmpty();
    }

    private void onStocksUpdated(List<StockInfo> stocks) {
        // Applies quotes only if no newer update() has retagged the view with another list, the
        // card has not been cleared, and the stock count did not change during the fetch;
        // otherwise the stale result is discarded.
        if (getTag() != this.stocks ||
                stockManager == null ||
                this.stocks.size() != stocks.size()) {
            //do nothing when stocks has changed
            return;
        }

        showStocks(stocks);
        // Writes the quoted list back to the repository only after it has been shown.
        stockManager.saveStocks(stocks);
    }

    private void onStocksLoaded(List<StockInfo> stocks) {
        if (adapter == null || stocks == null) {
            return;
        }

        showStocks(stocks);
        // Recorded only on a successful load; onExit compares against it to throttle reloads.
        lastUpdateTime = System.currentTimeMillis();
    }

    private void loadDataInBackground() {
        updateHeaderIcon();

        if (adapter == null) {
            return;
        }
        
        adapter.refresh();
    }

    private void updateHeaderIcon() {
        colorSchema = StockPreferences.getColorSchema(getContext());

        if (headerIcon == null) {
            return;
        }

        // For example, colorSchema 1 shows the red icon and 0 shows the green one.
        headerIcon.setImageResource(1 == colorSchema ?
                R.drawable.ms_stock_card_icon_red : R.drawable.ms_stock_card_icon_green);
    }

    private void loadStocks() {
        // Disposing first keeps an older load or fetch from overwriting a newer result.
        cancelSubscription();
        
        subscription = stockManager.loadStocks()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStocksLoaded,
                        throwable -> reportError(throwable));
    }

    private void cancelSubscription() {
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public final void onBroadcast(Context context, Intent intent) {
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Reloads only when the network is back and the adapter has no rows, so a list that
            // already loaded is not fetched again.
            if (NetworkUtils.isNetworkAvailable(context) && adapter.getCount() == 0) {
                loadStocks();
            }
        }
    }

    @Override
    public final void onTabSelected(TabInfo tab) {
        super.onTabSelected(tab);
        settingView.setVisibility(VISIBLE);
    }

    @Override
    public final void onDataLoaded(Object data) {
        showStocks((List<StockInfo>) data);
    }

    @Override
    public final void updateHeaderBackground(boolean expand) {
        if (headerLayout != null) {
            LinearLayout layout = headerLayout;
            GradientDrawable drawable = new GradientDrawable();
            int colorRes = SystemUtil.isLauncherInDarkMode() ? R.color.ms_card_dark : R.color.ms_card_light;
            float radius = getResources().getDimension(R.dimen.ms_dimen_card_radius);
            int color = getResources().getColor(colorRes);
            drawable.setColor(color);
            if (expand) {
                // Corner radii run as x/y pairs from top-left clockwise, so only the top corners
                // are rounded while expanded and the header meets the content below it flush.
                drawable.setCornerRadii(new float[] {radius, radius, radius, radius, 0, 0, 0, 0});
            } else {
                drawable.setCornerRadius(radius);
            }
            layout.setBackground(drawable);
        }
        if (expand) {
            settingView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.GONE);
        }
        else {
            settingView.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void applyHeaderInfo() {
        if(cardInfo != null) {
            TextView name = (TextView) findViewById(R.id.header_name);
            if(name != null && cardInfo.columnCount > 0) {
                name.setText(cardInfo.columnCount);
            }
        }
    }

    @Override
    public final void onEnter() {
        // Must run before update(), loadStocks or loadData, all of which dereference stockManager.
        stockManager = StockRepository.getInstance(getContext());
        stockManager.registerListener(this);
    }

    @Override
    public final void onExit() {
        // lastUpdateTime starts at 0, so the first exit always reloads; Math.abs also treats a
        // clock that moved backwards as stale.
        long time = System.currentTimeMillis();

        // reload when the last update is older than three seconds
        if (Math.abs(time - lastUpdateTime) > 3000) {
            loadStocks();
        }
    }

    @Override
    public final Object loadData() {
        return stockManager.getStocks();
    }

    @Override
    public View getContentView() {
        // Every animateExpand call in this class targets the empty view through this method.
        return emptyView;
    }

    @Override
    public final boolean isExpandedByDefault() {
        return false;
    }

    @Override
    public final void onBind() {
        // Collapses the card when there is no adapter yet or it has no rows.
        if (adapter == null || adapter.getCount() == 0) {
            animateExpand(getContentView(), false);
        }
    }

    @Override
    public final void onClear() {
        super.onClear();
        // Unregisters and disposes before nulling stockManager, so no further notification or
        // result reaches this card.
        stockManager.unregisterListener(this);
        cancelSubscription();
        stockManager = null;
    }

    @Override
    public final void onSettingAction() {
        Context context = getContext();
        Intent intent = new Intent(context, HomeActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        StockUtils.startActivityFromHome(context, intent);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        headerIcon = findViewById(R.id.header_icon);
        updateHeaderIcon();
        
        emptyView = findViewById(R.id.stock_empty_view);
        addButton = emptyView.findViewById(R.id.stock_add);
        addButton.setOnClickListener(v -> onHeaderClick(v));
        
        contentViewStub = findViewById(R.id.stock_content_view_stub);
        // Until this runs, onStocksLoaded and loadDataInBackground return early because the
        // adapter is null.
        adapter = new StockAdapter(getContext());
    }

    @SensorsDataInstrumented
    private void onHeaderClick(View v) {
        StockUtils.startSearchActivity(getContext());
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void update(Observable observable, Object arg) {
        // The value 4 is compared as a boxed Integer and only refreshes the icon and the current
        // rows, with no reload and no quote fetch.
        if (arg != null && arg.equals(4)) {
            loadDataInBackground();
            return;
        }
        
        List<StockInfo> stocks = stockManager.getStocks();
        showStocks(stocks);
        
        // Tags the view with the list that showStocks just stored; onStocksUpdated later compares
        // this tag by identity.
        setTag(this.stocks);
        
        // With no stocks there is nothing to quote, so the empty layout from showStocks stays.
        if (stocks == null || stocks.isEmpty()) {
            return;
        }

        cancelSubscription();
        
        // Quotes are fetched on the IO scheduler and delivered to onStocksUpdated on the main
        // thread.
        subscription = stockManager.fetchQuotes(stocks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStocksUpdated,
                        throwable -> logError(throwable));
    }

    private static int cardPadding;
}
