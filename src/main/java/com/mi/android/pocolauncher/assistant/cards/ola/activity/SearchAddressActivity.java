/*
 * Search screen that looks up places as the user types and returns the chosen one to its caller.
 * Each text change goes through search, which asks the GeoLocator instance for matches and arms a
 * delayed timeout task. Results come back through a main-looper handler that refills the
 * HeaderFooterAdapter, whose rows this class builds and binds as its ItemCreator. Picking a row
 * sets the result intent, then requests coordinates by place id and stores them, or clears the
 * saved place, under home or school keys chosen by the "option" extra. Network changes toggle
 * networkAvailable, which gates searching and switches between the list, tip and no-network views.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.AddressInfo;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.ui.adapter.HeaderFooterAdapter;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.GeoLocationProvider;
import com.mi.android.pocolauncher.assistant.util.GeoLocator;
import com.mi.android.pocolauncher.assistant.util.GoogleMapsClient;
import com.mi.android.pocolauncher.assistant.util.SecurePrefsUtil;
import com.mi.android.pocolauncher.assistant.util.ToastUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 搜索地址页面
 */
public class SearchAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        HeaderFooterAdapter.ItemCreator {
    /**
     * Bound to the main looper, so callbacks from the locator can update views safely. msg.what is
     * 0 for a result list, -1 when resolving home coordinates failed, and -2 when resolving school
     * coordinates failed.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tipText.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    List<AddressInfo> addresses = (List<AddressInfo>) msg.obj;
                    if (noNetworkPanel != null) {
                        noNetworkPanel.setVisibility(View.GONE);
                    }
                    if (noDataPanel != null) {
                        noDataPanel.setVisibility(View.GONE);
                    }
                    // The adapter's own backing list is cleared and refilled in place, then
                    // notifyDataSetChanged redraws the rows.
                    List items = adapter.getItems();
                    items.clear();
                    if (addresses.size() > 0) {
                        if (!TextUtils.isEmpty(query)) {
                            items.addAll(addresses);
                        } else {
                            items.addAll(items);
                        }
                    } else {

                        // An empty result hides the search panel and shows the no-data panel
                        // instead of an empty list.
                        if (searchPanel != null) {
                            searchPanel.setVisibility(View.GONE);
                        }
                        if (noDataPanel != null) {
                            noDataPanel.setVisibility(View.VISIBLE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case -1:
                    // These codes come from the coordinates callback in returnAddress after the
                    // saved place has been wiped.
                    ToastUtil.show(getApplicationContext(), R.string.ms_set_home_failed);
                    break;
                case -2:
                    ToastUtil.show(getApplicationContext(), R.string.ms_set_office_failed);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * search posts this task twice, at 500 ms and 10 s, and a successful result removes both. For
     * example, with input at t=0 and no reply, the 500 ms run hides the list and shows the search
     * tip. The 10 s run then hides the tip and panels and shows the no-network panel if the list
     * is empty. Nothing happens while the network is flagged unavailable.
     */
    Runnable searchTimeoutTask = new Runnable() {
        @Override
        public void run() {
            long curTime = System.currentTimeMillis();
            boolean delay1 = (curTime - lastInputTime) >= 500L;
            if (!networkAvailable) {
                return;
            }
            if (delay1) {

                resultList.setVisibility(View.GONE);
                searchPanel.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.ms_search_tip);
            }
            // Reached only on the second, 10 s posting, unless the first run was itself delayed by
            // 10 s or more.
            boolean delay2 = (curTime - lastInputTime) >= 10000L;
            if (delay2) {
                if (searchPanel != null) {
                    searchPanel.setVisibility(View.GONE);
                }
                if (noDataPanel != null) {
                    noDataPanel.setVisibility(View.GONE);
                }
                if (tipText != null) {
                    tipText.setVisibility(View.GONE);
                }
                if (noNetworkPanel != null) {
                    // The no-network panel appears only when nothing is listed, so earlier results
                    // stay visible.
                    if (adapter != null && adapter.getItems().size() == 0) {
                        noNetworkPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    private Context appContext;
    private Geocoder geocoder;
    private HeaderFooterAdapter adapter;
    private ListView resultList;
    /**
     * Set false by onNetworkConnected(false). While false, search stores the query but does not
     * send it, and the timeout task does nothing.
     */
    private boolean networkAvailable = true;
    private TextView retryButton;
    LinearLayout searchPanel;
    LinearLayout noNetworkPanel;
    LinearLayout noDataPanel;
    EditText searchBox;
    ImageView clearButton;
    TextView tipText;
    /**
     * Latest text given to search, kept even while offline so reconnecting or pressing retry can
     * repeat it.
     */
    String query;
    String addressOption;
    /**
     * Time of the last non-empty search. The timeout task measures its 500 ms and 10 s thresholds
     * from this.
     */
    private long lastInputTime = 0L;


    /**
     * Sends the picked address back to the caller, resolves and stores its coordinates
     * asynchronously, hides the keyboard and closes the screen. With a null address, only the
     * keyboard is hidden and the screen finishes without a result.
     */
    private void returnAddress(AddressInfo addressInfo) {

        if (addressInfo != null) {
            final Intent intent = new Intent();
            intent.putExtra(CabPreference.KEY_PICKED_WORD, addressInfo.getName());
            intent.putExtra(CabPreference.KEY_PLACE_ID, addressInfo.getPlaceID());
            intent.putExtra(CabPreference.KEY_ADDRESS, addressInfo.getAddress());
            // The result is set before the coordinate lookup, so the caller gets the name, id and
            // address whether or not the coordinates resolve.
            setResult(RESULT_OK, intent);
            String placeId = addressInfo.getPlaceID();
            GeoLocator locator = GeoLocator.getInstance(appContext);
            GeoLocationProvider.CoordinatesCallback callback = new GeoLocationProvider.CoordinatesCallback() {
                @Override
                public void onCoordinates(boolean isOk, double latitude,
                                          double longitude) {
                    if (isOk) {
                        // addressOption comes from the "option" extra. "option_home" writes the
                        // *_home keys and "option_school" writes the *_school keys. Any other
                        // value stores nothing.
                        if (addressOption.equals("option_home")) {
                            SecurePrefsUtil.putSecureString(
                                    SearchAddressActivity.this.getApplicationContext(),
                                    "latitude_home",
                                    String.valueOf(latitude), "key_encrypt_assi");
                            SecurePrefsUtil.putSecureString(
                                    SearchAddressActivity.this.getApplicationContext(),
                                    "longitude_home",
                                    String.valueOf(longitude), "key_encrypt_assi");
                        } else if (addressOption.equals("option_school")) {
                            SecurePrefsUtil.putSecureString(
                                    SearchAddressActivity.this.getApplicationContext(),
                                    "latitude_school",
                                    String.valueOf(latitude), "key_encrypt_assi");
                            SecurePrefsUtil.putSecureString(
                                    SearchAddressActivity.this.getApplicationContext(),
                                    "longitude_school",
                                    String.valueOf(longitude), "key_encrypt_assi");
                        }
                    } else {
                        // On failure, all five stored values for that place are blanked so no
                        // partial place remains, and a failure toast is posted through the
                        // handler.
                        if (addressOption.equals("option_home")) {
                            Context context = SearchAddressActivity.this.getApplicationContext();
                            if (context != null) {
                                SecurePrefsUtil.putSecureString(context, "longitude_home", "", "key_encrypt_assi");
                                SecurePrefsUtil.putSecureString(context, "latitude_home", "", "key_encrypt_assi");
                                SecurePrefsUtil.putSecureString(context, "pick_word_home", "", "key_encrypt_assi");
                                SecurePrefsUtil.putSecureString(context, "address_home", "", "key_encrypt_assi");
                                SecurePrefsUtil.putSecureString(context, CabPreference.KEY_PLACE_ID_HOME, "", "key_encrypt_assi");
                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(-1);
                            }

                        } else if (addressOption.equals("option_school")) {
                            Context context = SearchAddressActivity.this.getApplicationContext();
                            if (context != null) {
                                SecurePrefsUtil.putSecureString(context, "longitude_school", "", "key_encrypt_assi");
                                SecurePrefsUtil.putSecureString(context, "latitude_school", "", "key_encrypt_assi");
                                SecurePrefsUtil.putSecureString(context, "pick_word_school", "", "key_encrypt_assi");
                                SecurePrefsUtil.putSecureString(context, "address_school", "", "key_encrypt_assi");
                                SecurePrefsUtil.putSecureString(context, CabPreference.KEY_PLACE_ID_SCHOOL, "", "key_encrypt_assi");

                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(-2);
                            }
                        }
                    }
                    // The card update broadcast is sent after both success and failure, so the
                    // address card re-reads whatever is now stored.
                    Context context = SearchAddressActivity.this.getApplicationContext();
                    AppUtil.sendUpdateScreenBroadcast(context, "address_card");
                    new StringBuilder("requestCoordinates: ").append(latitude).append(",").append(longitude)
                            .append(" ").append(context == null);
                }
            };
            // Make sure the locator resolves coordinates through a GoogleMapsClient
            if (locator.provider == null || !(locator.provider instanceof GoogleMapsClient)) {
                // This changes the provider on the locator object itself, so later lookups made
                // through that same object also use this client.
                locator.provider = new GoogleMapsClient(locator.appContext);
            }
            locator.provider.requestCoordinates(placeId, callback);
        }
        // Hide the keyboard before finishing so it does not stay on screen over the caller.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
        // finish runs right away, before coordinates arrive. The callback therefore works through
        // the application context and the handler rather than this screen's views.
        finish();
    }

    private void search(String query) {
        this.query = query;
        // The query is stored before this check, so a search typed while offline is replayed on
        // reconnect or retry.
        if (!networkAvailable) {
            return;
        }
        // Empty text, including the clear button's reset, empties the list and arms no timeout.
        if (TextUtils.isEmpty(query)) {
            List addresses = adapter.getItems();
            addresses.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        lastInputTime = System.currentTimeMillis();
        // removeCallbacks drops both pending postings of the task. For example, typing again at
        // t=300 cancels the first input's 500 ms and 10 s runs, and only the new pair from t=300
        // remains.
        handler.removeCallbacks(searchTimeoutTask);
        handler.postDelayed(searchTimeoutTask, 500L);
        handler.postDelayed(searchTimeoutTask, 10000L);
        GeoLocator.getInstance(appContext).searchAddress(query, new GeoLocationProvider.AddressesCallback() {
            @Override
            public void onAddresses(boolean isOk, List<AddressInfo> addresses) {
                // Failed lookups post nothing, so the pending timeout runs decide what the user
                // sees.
                if (isOk && handler != null) {
                    handler.removeCallbacks(searchTimeoutTask);
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = addresses;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public final View createView(ViewGroup viewGroup, LayoutInflater inflater) {
        // The holder caches both text views on the row, so bindView skips lookups when the list
        // reuses a row.
        View view = inflater.inflate(R.layout.ms_item_suggestion, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.title = view.findViewById(R.id.word);
        holder.subtitle = view.findViewById(R.id.word2);
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(Object object, View view) {
        // Rows are created by createView, so every tag here is a ViewHolder. Items are cast to
        // AddressInfo, and the name and address fill the two lines.
        ViewHolder holder = (ViewHolder) view.getTag();
        AddressInfo addressInfo = (AddressInfo) object;
        holder.title.setText(addressInfo.getName());
        holder.subtitle.setText(addressInfo.getAddress());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_search_address);
        ActionBar actionBar = getActionBar();

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        addressOption = intent.getStringExtra("option");

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(title);
        }
        appContext = getApplicationContext();
        geocoder = new Geocoder(appContext, Locale.getDefault());
        searchPanel = findViewById(R.id.search_panel);
        // The no-network panel starts as a ViewStub. It is inflated once here, then looked up by
        // its own id, because the stub is replaced in the hierarchy.
        if (noNetworkPanel == null) {
            ViewStub viewStub = findViewById(R.id.no_network);
            if (viewStub != null) {
                viewStub.inflate();
            }
            noNetworkPanel = findViewById(R.id.no_network_panel);
        }
        noDataPanel = findViewById(R.id.no_netdata_panel);
        tipText = findViewById(R.id.search_tip);
        retryButton = findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Retry repeats the last query. With no query yet, it focuses the search box
                // instead.
                if (!TextUtils.isEmpty(query)) {
                    if (noNetworkPanel != null) {
                        noNetworkPanel.setVisibility(View.GONE);
                    }
                    search(query);
                } else {
                    searchBox.requestFocus();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        searchBox = findViewById(R.id.search_box);
        resultList = findViewById(R.id.listview);
        adapter = new HeaderFooterAdapter(this, new ArrayList<Object>(), this);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and calls
                // search(""), clearing the list.
                searchBox.setText("");
                if (noNetworkPanel != null) {
                    noNetworkPanel.setVisibility(View.GONE);
                }
                if (noDataPanel != null) {
                    noDataPanel.setVisibility(View.GONE);
                }
                // The search panel comes back only when the tip is not showing, so an offline or
                // waiting tip is not covered.
                if (tipText != null && tipText.getVisibility() == View.GONE) {
                    if (searchPanel != null) {
                        searchPanel.setVisibility(View.VISIBLE);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable input) {
                // The clear button is shown only while there is text. Every edit, including
                // deletions, triggers a new search.
                clearButton.setVisibility(input.length() > 0 ? View.VISIBLE : View.GONE);
                search(input.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence input, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence input, int start, int before, int count) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending timeout runs so they do not touch this screen's views after destruction.
        handler.removeCallbacks(searchTimeoutTask);
        appContext = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's item goes straight to returnAddress, which also handles a null item by
        // finishing without a result.
        AddressInfo address = (AddressInfo) adapter.getItem(position);
        if (address != null) {
            returnAddress(address);
        } else {
            returnAddress((AddressInfo) null);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    public void onNetworkConnected(boolean isConnected) {
        super.onNetworkConnected(isConnected);
        // On reconnect, the tip and error panels are hidden, the search panel is restored, and the
        // last non-empty query is searched again.
        if (isConnected) {
            networkAvailable = true;
            if (tipText != null) {
                tipText.setVisibility(View.GONE);
            }
            if (noNetworkPanel != null) {
                noNetworkPanel.setVisibility(View.GONE);
            }
            if (noDataPanel != null) {
                noDataPanel.setVisibility(View.GONE);
            }
            if (searchPanel != null) {
                searchPanel.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(query)) {
                search(query);
            }
        } else {
            // On disconnect, the list and all panels are hidden, and only the tip is shown, with
            // the network message.
            networkAvailable = false;
            if (resultList != null) {
                resultList.setVisibility(View.GONE);
            }
            if (searchPanel != null) {
                searchPanel.setVisibility(View.GONE);
            }
            if (noNetworkPanel != null) {
                noNetworkPanel.setVisibility(View.GONE);
            }
            if (noDataPanel != null) {
                noDataPanel.setVisibility(View.GONE);
            }
            if (tipText != null) {
                tipText.setText(R.string.ms_network_tip);
                tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Per-row cache of the title and subtitle views, stored as the row's tag by createView and
     * read back by bindView.
     */
    final class ViewHolder {
        TextView title;
        TextView subtitle;
    }


}
