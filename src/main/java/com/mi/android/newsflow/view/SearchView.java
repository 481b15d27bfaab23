/*
 * Inflates the search bar layout and makes the whole bar clickable. A click looks up the search
 * activity key and, unless it is -1, sends a SearchView analytics event with that key as type and
 * source 3. It then records the click with the Sensors Data helper.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mi.android.globallaunches.commonlib.util.GlobalSearchManager;
import com.mi.android.newsflow.R;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SearchView extends RelativeLayout {
    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SearchView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.nf_layout_search_bar, this, true);
        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                final int searchType = GlobalSearchManager.getSearchActivityKey(getContext());
                // A key of -1 skips the analytics event, but the click is still tracked below.
                if (searchType != -1) {
                    AnalyticsEvent.create("SearchView")
                            .put("type", searchType).put("source", 3).send();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
