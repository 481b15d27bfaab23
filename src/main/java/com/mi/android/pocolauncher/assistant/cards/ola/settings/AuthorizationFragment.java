/*
 * Shows an authorize button that opens AuthorizeWebViewActivity for a result with request code
 * 100. The lifecycle overrides call super and then pass the event to the Sensors Data tracking
 * helper.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.AuthorizeWebViewActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class AuthorizationFragment extends Fragment {

    private View rootView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // system attaches the returned view.
        rootView = layoutInflater.inflate(R.layout.ms_layout_ola_authorization_fragment, viewGroup, false);
        authorizeButton = (Button) rootView.findViewById(R.id.authorization_btn);
        authorizeButton.setOnClickListener(this.authorizeClickListener);
        return rootView;
    }

    private Button authorizeButton;

    View.OnClickListener authorizeClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public final void onClick(View view) {
            Intent intent = new Intent(getActivity(), AuthorizeWebViewActivity.class);
            // The launch goes through the host activity, so the result for code 100 arrives in the
            // activity's onActivityResult and not this fragment's.
            getActivity().startActivityForResult(intent, 100);
            // The click is recorded only after the activity launch has been started.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    @Override
    @SensorsDataInstrumented
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public final void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
