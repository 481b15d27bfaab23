/*
 * Shows a tap-to-lock gadget: a lock icon inside a container whose click locks the screen through
 * FeatureUtils and reports the click to the analytics helper. It holds no configuration, so
 * updateConfig() and every lifecycle callback other than onCreate() are empty.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.util.FeatureUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class OffScreenButton extends Gadget {
    protected ImageView lockIcon;

    @Override
    public final void updateConfig(Bundle bundle) {
    }

    public OffScreenButton(Context context) {
        super(context);
    }

    @Override
    public final void onCreate() {
        inflate(this.mContext, R.layout.gadget_tap_screen_off, this);
        FrameLayout container = findViewById(R.id.icon_container);
        this.lockIcon = findViewById(R.id.screen_lock);
        // The lock drawable is assigned in code each time onCreate() runs.
        Drawable lockDrawable = this.mContext.getResources().getDrawable(R.drawable.status_bar_toggle_lock);
        this.lockIcon.setImageDrawable(lockDrawable);
        // The listener sits on the container, not the icon, so the whole container area is
        // tappable.
        container.setOnClickListener(view -> onLockClick(view));
    }
    @SensorsDataInstrumented
    private   void onLockClick(View view) {
        FeatureUtils.lockScreen(this.mContext);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onEditDisable() {
    }

    @Override
    public final void onDestroy() {
    }
}
