/*
 * Shows two place rows, home and a second one titled with the company string, each with a summary
 * of its saved address. Tapping a row opens AddAddressActivity with a title, the network-location
 * state and an option naming the place, using request code 0 for home and 1 for the other row.
 * onActivityResult stores the picked word and address returned with RESULT_OK, and onResume, which
 * runs after it on return, puts the saved addresses into the summaries. The remaining overrides
 * only pass lifecycle events to the analytics helper.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.AddAddressActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.util.LocationUtil;
import com.mi.android.pocolauncher.assistant.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public final class HomeSchoolSettingFragment extends Fragment implements View.OnClickListener {
    private LinearLayout homePlaceView;
    private LinearLayout schoolPlaceView;
    private TextView homeSummary;
    private TextView schoolSummary;

    // Passed to AddAddressActivity as "permission_location":
    // "" - network location is disabled
    // "permission" - network location is enabled
    private String locationPermission;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element have no
        // container to be resolved against.
        View rootView = inflater.inflate(R.layout.ms_setting_home_school_fragment, null);
        homePlaceView = (LinearLayout) rootView.findViewById(R.id.place_home);
        homePlaceView.setOnClickListener(this);
        TextView titleTextView = (TextView) homePlaceView.findViewById(R.id.place_setting_title);
        titleTextView.setText(getString(R.string.ms_home));

        homeSummary = (TextView) homePlaceView.findViewById(R.id.place_setting_symbol);
        // Both summaries start as the no-settings label; onResume replaces them once an address is
        // stored.
        homeSummary.setText(R.string.ms_no_settings);
        schoolPlaceView = (LinearLayout) rootView.findViewById(R.id.place_school);
        schoolPlaceView.setOnClickListener(this);
        TextView titleSchool =
                (TextView) schoolPlaceView.findViewById(R.id.place_setting_title);
        titleSchool.setText(getString(R.string.ms_company));

        schoolSummary = (TextView) schoolPlaceView.findViewById(R.id.place_setting_symbol);
        schoolSummary.setText(R.string.ms_no_settings);
        return rootView;
    }

    @Override
    @SensorsDataInstrumented
    public final void onResume() {
        super.onResume();
        String addressHome = CabPreference.getHomeAddress(getActivity());
        // An empty stored address leaves the current text, so a summary only ever changes to a
        // non-empty address.
        if (!TextUtils.isEmpty(addressHome)){
            homeSummary.setText(addressHome);
        }
        String addressSchool = CabPreference.getSchoolAddress(getActivity());
        if (!TextUtils.isEmpty(addressSchool)){
            schoolSummary.setText(addressSchool);
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        int id = v.getId();
        Intent intent;
        // The network-location check is repeated on every tap, so the extra reflects the setting
        // at that moment.
        if (id == R.id.place_home) {
            if (LocationUtil.isNetworkLocationEnabled(getActivity())) {
                locationPermission = "permission";
            } else {
                locationPermission = "";
            }
            intent = new Intent(getActivity(), AddAddressActivity.class);
            intent.putExtra("title", getString(R.string.ms_setting_home_label));
            intent.putExtra("permission_location", locationPermission);
            intent.putExtra("option", "option_home");
            // Request code 0 routes the result to the home preferences in onActivityResult.
            startActivityForResult(intent, 0);
        } else if (id == R.id.place_school) {
            if (LocationUtil.isNetworkLocationEnabled(getActivity())) {
                locationPermission = "permission";
            } else {
                locationPermission = "";
            }
            intent = new Intent(getActivity(), AddAddressActivity.class);
            intent.putExtra("title", getString(R.string.ms_setting_school_label));
            intent.putExtra("permission_location", locationPermission);
            intent.putExtra("option", "option_school");
            // Request code 1 routes the result to the school preferences in onActivityResult.
            startActivityForResult(intent, 1);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Results other than RESULT_OK, or without an intent or extras, are ignored and
                // nothing is saved.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String pickedWord = bundle.getString(CabPreference.KEY_PICKED_WORD);
                        // Saved only when non-empty and different from the stored value, so an
                        // empty result never clears an earlier pick.
                        if (!TextUtils.isEmpty(pickedWord) && !pickedWord.equals(CabPreference.getPickedWordHome(getActivity()))) {
                            CabPreference.savePickedWordHome(getActivity(), pickedWord);
                        }

                        String address = bundle.getString(CabPreference.KEY_ADDRESS);
                        // The address is checked apart from the picked word, so one can be updated
                        // while the other is kept.
                        if (!TextUtils.isEmpty(address) && !address.equals(CabPreference.getHomeAddress(getActivity()))) {
                            CabPreference.saveAddressHome(getActivity(), address);
                        }
                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String pickedWord = bundle.getString(CabPreference.KEY_PICKED_WORD);
                        // Same rules as the home case, written to the school keys.
                        if (!TextUtils.isEmpty(pickedWord) && !pickedWord.equals(CabPreference.getPickedWordSchool(getActivity()))) {
                            CabPreference.savePickedWordSchool(getActivity(), pickedWord);
                        }

                        String address = bundle.getString(CabPreference.KEY_ADDRESS);
                        if (!TextUtils.isEmpty(address) && !address.equals(CabPreference.getSchoolAddress(getActivity()))) {
                            CabPreference.saveSchoolAddress(getActivity(), address);
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {

                }
                break;
            // Any request code other than 0, 1 or 2 is logged as an error and otherwise ignored.
            default:
                LogUtil.error("HomeAndSchoolSettingFragment", "Unknown request code!");
                break;

        }
    }

    /**
     * These overrides call super and then report the event to the analytics helper; they change no
     * state of this fragment.
     */
    @Override
    @SensorsDataInstrumented
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
