/*
 * Builds the About settings screen: onCreateView inflates the layout, sets the host activity's
 * title, shows this package's version name and fills a vertical RecyclerView with an
 * AboutSettingsAdapter. That setup happens only when getActivity() returns an activity; otherwise
 * the bare inflated view is returned. The other lifecycle overrides call through to Fragment first
 * and then report the event to the analytics helper.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class AboutSettingsFragment extends Fragment {

    private RecyclerView listView;

    private AboutSettingsAdapter adapter;

    private View rootView;

    private Activity hostActivity;

    private TextView versionView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.about_settings_fragment, container, false);
        hostActivity = getActivity();
        if (hostActivity != null) {
            getActivity().setTitle(R.string.settings_about);
            versionView = rootView.findViewById(R.id.poco_version);
            // The version name is looked up for the host's own package name, so it shows the
            // version of the running app.
            versionView.setText(LauncherUtils2.getVersionName(hostActivity, hostActivity.getPackageName()));
            listView = this.rootView.findViewById(R.id.about_settings_list);
            listView.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false));
            if (hostActivity != null) {
                adapter = new AboutSettingsAdapter(hostActivity);
                listView.setAdapter(adapter);
            }
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the stored activity so the fragment holds no reference to it after destruction.
        hostActivity = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each analytics hook runs after the super call, so tracking sees the state Fragment has
        // already applied.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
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

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
