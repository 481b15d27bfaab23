/*
 * Abstract base for the cab settings screen. It inflates ms_setting_cab_fragment, puts a
 * HomeSchoolSettingFragment into home_scholl_container through the child fragment manager, and
 * exposes tripTypeList to subclasses. The lifecycle overrides call super and then pass the event
 * to the tracking helper.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mi.android.pocolauncher.assistant.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class TripTypeFragment extends Fragment {

    private static final String TAG = "com.mi.android.pocolauncher.assistant.cards.ola.a.b";
    protected ListView tripTypeList;

    /**
     * Subclasses that override this must call super, or tripTypeList stays null and the home and
     * school child fragment is never added.
     */
    public void initViews(View rootView) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace is used rather than add, so each view creation installs one fresh child and does
        // not stack a second one in the container.
        transaction.replace(R.id.home_scholl_container, new HomeSchoolSettingFragment());
        // commit schedules the transaction, so the child fragment is not attached yet when
        // initViews returns.
        transaction.commit();
        tripTypeList = (ListView) rootView.findViewById(R.id.trip_type_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null root the inflater ignores the layout params declared on the layout's root
        // element, so the parent container sizes the view instead.
        View view = inflater.inflate(R.layout.ms_setting_cab_fragment, null);
        initViews(view);
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
