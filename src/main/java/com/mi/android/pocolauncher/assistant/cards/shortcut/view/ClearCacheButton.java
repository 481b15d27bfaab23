/*
 * A round clear-cache shortcut built in code: init adds a centred label that fills the frame and
 * makes the button its own click listener. A tap reports the click and then opens the system
 * cleaner through SecurityStatus.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.securitycenter.data.SecurityStatus;
import com.mi.android.pocolauncher.assistant.util.ClickReporter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Shortcut gadget with the tag "clear_cache": a round button with its label; a tap opens the
 * system cleaner, as the security card's garbage state does.
 */
public class ClearCacheButton extends FrameLayout implements View.OnClickListener {
    private TextView label;

    public ClearCacheButton(Context context) {
        super(context);
    }

    /**
     * Must be called once after construction: before it, getLabel returns null and taps do
     * nothing, and calling it again adds a second label.
     */
    public void init() {
        label = new TextView(getContext());
        label.setText(R.string.ms_clear_cache);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(10);
        label.setBackgroundResource(R.drawable.ms_clear_cache_bg);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    public TextView getLabel() {
        return label;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        ClickReporter.reportShortcutClick(3, "clear_cache");
        SecurityStatus.openCleaner(getContext());
        // The analytics SDK records the tap after the cleaner has been started.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
