/*
 * Searches stocks as the user types and lists the matches. Each text change stores the keyword and
 * restarts a 500 ms delayed CMD_SEARCH message. When that message fires, search cancels any
 * request still in flight and subscribes to the remote search. Results and errors come back as
 * further messages on the same handler, which fills the adapter and sets the tip text. Network
 * changes either clear the list and cancel, or rerun the search for the stored keyword. onDestroy
 * disposes the request and drops every queued message.
 */
package com.mi.android.pocolauncher.assistant.stock.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.util.JsonUtils;
import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.activity.StockBaseActivity;
import com.mi.android.pocolauncher.assistant.stock.api.StockRepository;
import com.mi.android.pocolauncher.assistant.stock.bean.SearchStockResult;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchActivity extends StockBaseActivity implements View.OnClickListener {
    private Context appContext;

    private CustomActionBar actionBar;

    private EditText searchInput;

    private TextView tipView;
    private View emptyView;

    private RecyclerView resultList;
    private SearchResultAdapter adapter;

    /**
     * Latest query text, written by the text watcher and by search; read by the handler for
     * CMD_SEARCH and copied into the adapter for highlighting.
     */
    private CharSequence keyword;

    /**
     * Subscription of the request in flight; at most one is live because search cancels the old
     * one before subscribing.
     */
    private Disposable searchDisposable;

    /**
     * Created during construction on the main thread, so every message, including search results,
     * is handled on the main thread.
     */
    Handler handler = new SearchHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.ms_search_activity;
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.ms_secondary_item_background);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();


        com.githang.statusbar.StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.ms_secondary_item_background));
        actionBar = findViewById(R.id.action_bar);
        actionBar.setSearchVisible(true);
        actionBar.setTitleVisible(false);
        actionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        actionBar.setOnBackPressListener(view -> onBackClicked(view));
        // The query field lives inside the action bar, so watcher and editor-action callbacks are
        // attached to the action bar's EditText.
        searchInput = actionBar.getEditText();
        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        searchInput.requestFocus();

        resultList = (RecyclerView) findViewById(R.id.recycler_view);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        emptyView= findViewById(R.id.empty_view);
        adapter = new SearchResultAdapter(this);
        resultList.setAdapter(adapter);

        tipView = (TextView) findViewById(R.id.search_tip);
        // Checked once at start; later connectivity changes are handled in onNetworkConnected.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(getString(R.string.ms_network_unavaliable));
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the home id finishes the activity, but every click is tracked.
        if (view.getId() == android.R.id.home) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling first, then removing all messages (a null token matches all), keeps a pending
        // debounce or result from touching views after destruction.
        cancelSearch();
        handler.removeCallbacksAndMessages(null);
        searchInput.removeTextChangedListener(searchTextWatcher);
    }

    /**
     * Does nothing when no request was made or it has already finished or been disposed.
     */
    private void cancelSearch() {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    @Override
    public void onNetworkConnected(boolean connected) {
        super.onNetworkConnected(connected);
        // Offline: hides the empty view and the list, shows the network tip, empties the adapter
        // and drops the request in flight.
        if (!connected) {
            emptyView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(getString(R.string.ms_network_unavaliable));
            resultList.setVisibility(View.GONE);
            ArrayList list = new ArrayList<StockInfo>();
            adapter.updateStocks(list);
            cancelSearch();
        } else {
            tipView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            // Back online: reruns the last keyword; a null or empty keyword just clears the list
            // inside search.
            search(keyword);
        }
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            SearchActivity.this.keyword = s;
            // The clear button stays laid out (INVISIBLE rather than GONE), so the input width
            // does not jump as text appears.
            actionBar.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            // Debounce: search only after typing pauses for 500 ms
            handler.removeMessages(CMD_SEARCH);
            // Example: keystrokes at 0, 100 and 200 ms each remove the previous message, so a
            // single search runs at about 700 ms with the full text.
            handler.sendMessageDelayed(handler.obtainMessage(CMD_SEARCH), 500);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Message codes shared by the text watcher, the request callbacks and SearchHandler.
     */
    private static final int CMD_SEARCH = 100;
    private static final int CMD_SEARCH_ERROR = 101;
    private static final int CMD_SEARCH_RESULT = 102;

    /**
     * Holds the activity weakly so queued messages do not keep it alive; once it is collected,
     * messages are dropped.
     */
    static final class SearchHandler extends Handler {
        WeakReference<SearchActivity> activityRef;

        public SearchHandler(SearchActivity mActivity) {
            activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;
            SearchActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            switch (msgId) {
                case CMD_SEARCH:
                    activity.search(activity.keyword);
                    break;
                // The text is chosen when the error is handled: "no results" when the network is
                // up, "network unavailable" otherwise.
                case CMD_SEARCH_ERROR:
                    activity.tipView.setVisibility(View.VISIBLE);
                    if(NetworkUtils.isNetworkAvailable(activity)) {
                        activity.tipView.setText(activity.getString(R.string.ms_stock_search_empty));
                    }else {
                        activity.tipView.setText(activity.getString(R.string.ms_network_unavaliable));
                    }
                    break;
                case CMD_SEARCH_RESULT:
                    // Objects of any other type are ignored, and a result with a null list leaves
                    // the rows and tip unchanged.
                    if (msg.obj instanceof SearchStockResult) {
                        SearchStockResult result = (SearchStockResult) msg.obj;
                        new StringBuilder().append("onTextChanged search = ").append(JsonUtils.toJson(result));
                        if (result.list != null) {
                            activity.adapter.updateStocks(result.list);
                            // Stored on the adapter so rows bound from this list highlight the
                            // query text.
                            activity.adapter.keyword = activity.keyword.toString();
                            // An empty list shows the "no results" tip; any match hides the tip
                            // and clears its text.
                            if (result.list.size() == 0) {
                                activity.tipView.setVisibility(View.VISIBLE);
                                activity.tipView.setText(activity.getString(R.string.ms_stock_search_empty));
                            } else {
                                activity.tipView.setVisibility(View.GONE);
                                activity.tipView.setText("");
                            }
                        }
                    }
                    break;
            }

        }
    }

    /**
     * An empty or null keyword cancels the request and removes queued results, so a late answer
     * cannot refill the cleared list.
     */
    private void search(CharSequence keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            cancelSearch();
            handler.removeMessages(CMD_SEARCH_RESULT);
            ArrayList list = new ArrayList<StockInfo>();
            adapter.updateStocks(list);
            return;
        }

        cancelSearch();
        // subscribeOn(io) runs the request off the main thread and observeOn(main) delivers the
        // callbacks on it; results still pass through the handler.
        searchDisposable = StockRepository.getInstance(appContext).remoteSource.searchStock(keyword.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(searchStockResult -> onSearchResult(searchStockResult), throwable -> onSearchError(throwable));
    }

    private void onSearchResult(SearchStockResult result) {
        handler.sendMessage(handler.obtainMessage(CMD_SEARCH_RESULT, result));
    }

    private void onSearchError(Throwable error) {
        // Errors whose message is exactly "Canceled" are dropped as cancellations; every other
        // error, including one with no message, shows the error tip.
        if (error != null && !TextUtils.isEmpty(error.getMessage()) && error.getMessage().equals("Canceled")) {
            return;
        }
        handler.sendEmptyMessage(CMD_SEARCH_ERROR);
    }

    /**
     * The search key only hides the keyboard; the search itself comes from the debounce. Returning
     * false lets the default editor handling still run.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
            }

            return false;
        }
        return false;
    }

    @SensorsDataInstrumented
    private void onBackClicked(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
