/*
 * Gives subclasses a shared screen frame: after the base setup, it sets a common layout, colors
 * the status bar and window, inflates the subclass's body into the container and makes the action
 * bar's back button close the screen. Subclasses only supply the body layout id.
 */
package com.mi.android.pocolauncher.assistant.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.globallaunches.commonlib.util.ActivityUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseActionBarActivity extends BaseActivity {
    private FrameLayout container;
    protected CustomActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ms_activity_base);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.ms_secondary_item_background));
        getWindow().setBackgroundDrawableResource(R.color.ms_background);
        container = (FrameLayout) findViewById(R.id.container);
        // The body is inflated only after setContentView, because the container exists only once
        // the base layout is set; attaching to the root puts the body directly inside it.
        LayoutInflater.from(this).inflate(getContentLayoutId(), container, true);

        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setOnBackPressListener(this::onBackClick);
        actionBar.setBackGroundColor(R.color.ms_secondary_item_background);
        ActivityUtil.setupActivity(this);

    }

    /**
     * Read during onCreate, before a subclass's own code after super.onCreate runs, so it must not
     * depend on state set there.
     */
    protected abstract int getContentLayoutId();

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        // The activity is finished first, and the click is then reported to the analytics helper.
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
