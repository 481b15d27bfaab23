/*
 * Shows the cab-type setting screen: it puts a new CabTypeFragment, with an empty argument bundle,
 * into the fragment container and titles the action bar with the trip string.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActionBarActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.settings.CabTypeFragment;

public class CabSettingActivity extends BaseActionBarActivity {
    public static String settingTypeKey = "setting_type";

    @Override
    public final int getContentLayoutId() {
        return R.layout.ms_common_setting_detail;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra(settingTypeKey);
        Fragment fragment = new CabTypeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace drops whatever fragment the container already holds, so the container keeps a
        // single cab-type fragment.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        actionBar.setTitle(R.string.ms_ola_trip);
    }
}
