/*
 * Lists the signed-in user's favorite Ola addresses and lets the user pick one as the home or
 * school point. Each onResume shows the loading pane and calls loadFavoriteAddresses. That method
 * cancels any pending call, fetches with the stored login token, and makes one of the list, empty,
 * no-result or loading panes visible. Tapping an address saves its coordinates for optionType,
 * broadcasts a card update, returns the name and first address line to the host activity with
 * RESULT_OK, and finishes it. optionType has to be set before onCreateView, because the adapter
 * copies it there.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.AuthorizeWebViewActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.FavoriteAddress;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.cards.ola.request.OlaApi;
import com.mi.android.pocolauncher.assistant.cards.ola.request.OlaApiClient;
import com.mi.android.pocolauncher.assistant.ui.adapter.AddressListAdapter;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.ToastUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteAddressFragment extends Fragment {

    private static final String TAG = "c";
    /**
     * Expected values are "option_home" and "option_school". Any other value saves no coordinates,
     * but the pick still returns a result and finishes the activity.
     */
    public String optionType;
    private View contentView;
    private RelativeLayout emptyLayout;
    private LinearLayout loadingLayout;
    private LinearLayout noResultLayout;
    private ListView favoriteList;
    private Button setAddressButton;
    private TextView resultText;
    private AddressListAdapter addressAdapter;

    // Set when the Ola app or site is opened to let the user add addresses
    private boolean launchingOla = false;
    /**
     * Set true by a non-empty reply, and cleared together with launchingOla when a load finishes
     * while launchingOla is set.
     */
    private boolean hasAddresses = false;
    /**
     * The pending call is kept so that a newer load or onDestroy can cancel it.
     */
    private Call<List<FavoriteAddress>> addressCall;

    public final void loadFavoriteAddresses() {
        String token = CabPreference.getLoginToken(getActivity());
        "access_token = ".concat(String.valueOf(token));
        OlaApi api = OlaApiClient.getApi();
        // Cancelling first stops an older reply from changing the panes after a newer request.
        // Retrofit reports a cancelled enqueued call through onFailure.
        if (addressCall != null && !addressCall.isCanceled()) {
            addressCall.cancel();
        }

        // The token is read again on every load, so a token saved after re-authorization is used
        // on the next onResume.
        addressCall = api.getFavoriteAddresses(token);
        addressCall.enqueue(new Callback<List<FavoriteAddress>>() {
            @Override
            public final void onFailure(Call<List<FavoriteAddress>> call, Throwable t) {
                new StringBuilder("onFailure = ").append(t.toString());
                if (launchingOla) {
                    launchingOla = false;
                    hasAddresses = false;
                }
                // Any transport failure shows the no-result pane and hides the other three.
                noResultLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                favoriteList.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public final void onResponse(Call<List<FavoriteAddress>> call, Response<List<FavoriteAddress>> response) {
                if (response != null) {
                    new StringBuilder("status code = ").append(response.code());
                    if (response.code() == 200 && response.body() != null) {
                        response.body().size();
                        if (response.body().size() > 0) {
                            hasAddresses = true;
                            // The adapter's list is replaced by reference, and
                            // notifyDataSetChanged redraws the rows from it.
                            addressAdapter.addresses = response.body();
                            addressAdapter.notifyDataSetChanged();
                            favoriteList.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.GONE);
                        } else {
                            // A 200 reply with an empty list shows the empty pane, where the user
                            // is invited to add addresses.
                            emptyLayout.setVisibility(View.VISIBLE);
                            favoriteList.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Only the 429 case sets resultText; other error codes leave its text as
                        // it was.
                        if (response.code() == 429) {
                            noResultLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            favoriteList.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            resultText.setText(getActivity().getResources().getString(R.string.ms_ola_status_code_429));
                        } else if (response.code() == 401) {
                            // A 401 clears the saved token and opens authorization in a new task.
                            // No pane is changed here, so the loading pane set by onResume stays
                            // until the next load, which runs when the fragment resumes.
                            CabPreference.saveLoginToken(getActivity(), "");
                            ToastUtil.show(getActivity(), R.string.ms_ola_status_code_401);
                            Intent intent = new Intent(getActivity(), AuthorizeWebViewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        } else {
                            noResultLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            favoriteList.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    noResultLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    favoriteList.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }

                if (launchingOla) {
                    launchingOla = false;
                    hasAddresses = false;
                }
            }
        });
    }

    private View.OnClickListener openOlaListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public final void onClick(View view) {
            // The flag is set before leaving for Ola, so the load that runs after the user comes
            // back clears it.
            launchingOla = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // If the Ola app is installed it is opened by its launch link; otherwise the website
            // opens in a browser.
            if (AppUtil.isPackageInstalled(getActivity(), "com.olacabs.customer")) {
                intent.setData(Uri.parse("olacabs://app/launch"));
            } else {
                intent.setData(Uri.parse("https://www.olacabs.com/"));
            }
            getActivity().startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @SensorsDataInstrumented
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FavoriteAddress address = addressAdapter.getAddress(position);
            if ("option_home".equals(optionType)) {
                // Coordinates are stored as strings, the same form CabTripConfig later reads back
                // for the price request.
                CabPreference.saveHomeAddressLat(getActivity(), String.valueOf(address.getLat()));
                CabPreference.saveHomeAddressLng(getActivity(), String.valueOf(address.getLng()));
            } else if ("option_school".equals(optionType)) {
                CabPreference.saveSchoolAddressLat(getActivity(), String.valueOf(address.getLat()));
                CabPreference.saveSchoolAddressLng(getActivity(), String.valueOf(address.getLng()));
            }

            // The "address_card" update broadcast is sent before the activity finishes, so the
            // card can refresh with the new point.
            AppUtil.sendUpdateScreenBroadcast(getActivity(), "address_card");
            Intent intent = new Intent();
            intent.putExtra(CabPreference.KEY_PICKED_WORD, address.getName());
            intent.putExtra(CabPreference.KEY_ADDRESS, address.getAddress_line1());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            // Tracking is recorded after finish() has been called on the activity.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.ms_layout_ola_favorite_address_list, container, false);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.no_favorite_address);
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading);
        noResultLayout = (LinearLayout) contentView.findViewById(R.id.no_result_linearLayout);
        favoriteList = (ListView) contentView.findViewById(R.id.favorite_address_list);
        setAddressButton = (Button) contentView.findViewById(R.id.set_address_btn);
        resultText = (TextView) contentView.findViewById(R.id.result);
        // The adapter copies optionType once here, so later changes to the field do not reach it.
        addressAdapter = new AddressListAdapter(getActivity());
        addressAdapter.option = optionType;

        favoriteList.setAdapter(addressAdapter);
        setAddressButton.setOnClickListener(openOlaListener);

        favoriteList.setOnItemClickListener(itemClickListener);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is set to null only when it was cancelled here; a call that was already
        // cancelled stays referenced.
        if (addressCall != null && !addressCall.isCanceled()) {
            addressCall.cancel();
            addressCall = null;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // Every resume, including a return from the Ola app or from authorization, resets to the
        // loading pane and reloads the list.
        loadingLayout.setVisibility(View.VISIBLE);
        favoriteList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);
        loadFavoriteAddresses();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
