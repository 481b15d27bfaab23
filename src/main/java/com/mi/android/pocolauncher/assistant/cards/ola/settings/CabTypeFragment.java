/*
 * Fills the trip-type list of its parent fragment with three cab choices and keeps the chosen one
 * in preferences. titleResIds and cabTypeValues are parallel arrays indexed by list position. A
 * row is checked when the saved cab type equals its value. A tap saves that value, broadcasts a
 * screen update and redraws the list, so the check moves to the tapped row.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.settings;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CabTypeFragment extends TripTypeFragment {

    private static final String TAG = "com.mi.android.pocolauncher.assistant.cards.ola.a.f";


    /**
     * Same order as cabTypeValues: position 1 shows the ms_ola_prime label and stores
     * "luxury_sedan".
     */
    private static Integer[] titleResIds = {R.string.ms_ola_mini,
            R.string.ms_ola_prime, R.string.ms_ola_micro};
    private static String[] cabTypeValues = {"compact", "luxury_sedan", "micro"};

    @Override
    public final void initViews(View rootView) {
        super.initViews(rootView);
        CabTypeAdapter cabTypeTypeAdapter =
                new CabTypeAdapter(rootView.getContext(), R.layout.ms_cab_setting_item, R.id.text, titleResIds);
        tripTypeList.setAdapter(cabTypeTypeAdapter);
    }

    static final class CabTypeAdapter extends ArrayAdapter<Integer> {
        CabTypeAdapter(final Context context, final int resource, final int textViewResourceId, final Integer[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            CheckedTextView nameView = (CheckedTextView) view.findViewById(R.id.text);
            CheckedTextView chooseView = (CheckedTextView) view.findViewById(R.id.right_arrow);
            View splitView = view.findViewById(R.id.split_line);

            // Read from preferences for every row; a null or empty value checks no row, and
            // "micro", for example, checks only position 2.
            String cabType = CabPreference.getOlaCabType(getContext());
            boolean check = !TextUtils.isEmpty(cabType) && cabType.equals(cabTypeValues[position]);

            nameView.setChecked(check);
            nameView.setText(titleResIds[position]);

            nameView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.ms_setting_text_color));
            chooseView.setVisibility(check ? View.VISIBLE : View.INVISIBLE);
            view.setOnClickListener(v -> onItemClicked(position, v));
            // The last row hides its divider and the others show it; visibility is set both ways
            // because reused row views keep their earlier state.
            if (position == titleResIds.length - 1) {
                splitView.setVisibility(View.INVISIBLE);
            } else {
                splitView.setVisibility(View.VISIBLE);
            }
            return view;
        }
        @SensorsDataInstrumented
        private void onItemClicked(final int position, final View v) {
            // Saving before notifyDataSetChanged makes getView re-read the preference, so only the
            // tapped row shows as checked.
            CabPreference.saveOlaCabType(getContext(), cabTypeValues[position]);

            AppUtil.sendUpdateScreenBroadcast(getContext(), "key_ola_trip");
            notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
