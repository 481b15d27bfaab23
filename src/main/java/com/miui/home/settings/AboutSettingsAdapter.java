/*
 * Builds the rows of the about screen and sends a tap on each row to its target. Each row's title
 * comes from TITLES by position. onBindViewHolder sets a click listener that passes the bound
 * position to onRowClick. onRowClick either opens a web page through NavigationUtils or puts the
 * privacy settings fragment in the activity, and then reports the click to the analytics helper.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.guide.PrivacyPolicyHelper;
import com.miui.home.launcher.util.NavigationUtils;
import com.miui.home.settings.privacy.PrivacySettingsFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Rows of the about screen: the user agreement and the privacy policy open their pages in the web
 * view, "privacy and security" opens PrivacySettingsFragment in the settings activity.
 */
public final class AboutSettingsAdapter extends RecyclerView.Adapter<AboutSettingsAdapter.RowHolder> {
    /**
     * The order of this array sets each row's position, and the switch in onRowClick depends on
     * it: index 0 is the agreement, 1 is the policy, and any other index is the privacy fragment.
     * If you reorder or add titles, update the switch too.
     */
    private static final int[] TITLES = {
            R.string.user_agreement, R.string.privacy_policy, R.string.gdpr_privacy_and_security};

    /**
     * Used for strings, URLs and the fragment manager. Its layout must contain
     * R.id.activity_content for the fragment swap to work.
     */
    private final Activity activity;

    public AboutSettingsAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.about_settings_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.title.setText(TITLES[position]);
        // The listener is set again on every bind because holders are recycled across positions.
        holder.itemView.setOnClickListener(view -> onRowClick(position, view));
    }

    @SensorsDataInstrumented
    private void onRowClick(int position, View view) {
        switch (position) {
            case 0:
                NavigationUtils.openWebView(activity, activity.getString(R.string.user_agreement), PrivacyPolicyHelper.getUserAgreementUrl(activity));
                break;
            case 1:
                NavigationUtils.openWebView(activity, activity.getString(R.string.privacy_policy), PrivacyPolicyHelper.getPrivacyUrl(activity));
                break;
            default:
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.replace(R.id.activity_content, new PrivacySettingsFragment());
                // The back stack entry lets Back return to the about list.
                transaction.addToBackStack(null);
                // Unlike commit(), this does not throw if the activity has already saved its
                // state, but the change can then be lost on restore.
                transaction.commitAllowingStateLoss();
                break;
        }
        // Runs after the navigation, in each branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
