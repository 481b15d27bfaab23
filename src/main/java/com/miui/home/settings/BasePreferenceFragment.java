/*
 * Base for the settings screens built on the platform PreferenceFragment. It gives subclasses one
 * way to push a sub-screen into the activity's content area. It also restyles the inflated
 * preference list once the activity exists.
 */
package com.miui.home.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.miui.home.R;

public abstract class BasePreferenceFragment extends PreferenceFragment {
    private static final String TAG = "e";

    /**
     * Swaps the given fragment into R.id.activity_content and records the change on the back
     * stack, so Back returns to the calling screen. commitAllowingStateLoss lets the commit go
     * through even after state was saved, but then the change can be lost on restore.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_content, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            View rootView = getView();
            ListView list = rootView.findViewById(android.R.id.list);
            list.setFooterDividersEnabled(false);
            list.setOverscrollFooter(getResources().getDrawable(R.color.transparent));
            list.setDivider(getResources().getDrawable(R.drawable.preference_category_divider));
            // Zero padding lets the rows reach the list edges.
            list.setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            // Styling the list is best effort; failures are ignored.
        }
    }
}
