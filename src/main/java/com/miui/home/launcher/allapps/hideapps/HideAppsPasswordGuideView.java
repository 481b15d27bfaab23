/*
 * Shows a prompt inside the hidden-apps screen with a set-password button, plus a title and
 * message whose colours follow the launcher's dark mode. Tapping the button closes the hidden-apps
 * view through the launcher, when one exists, and records the click. As a HideAppsLockable it
 * claims every touch and reports itself touchable, while its show, clear and reset hooks do
 * nothing and hide only logs the current visibility.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherCore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class HideAppsPasswordGuideView extends RelativeLayout implements HideAppsLockable {
    private TextView messageView;
    private TextView titleView;

    public HideAppsPasswordGuideView(Context context) {
        this(context, null);
    }

    public HideAppsPasswordGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsPasswordGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SensorsDataInstrumented
    private void openPasswordSettings(View view) {
        // The launcher reference can be null; in that case the tap only records the click and
        // nothing is closed.
        Launcher launcher = LauncherCore.getInstance(getContext()).launcher;
        if (launcher != null) {
            launcher.closeHideAppsView(true);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((TextView) findViewById(R.id.btn_set_password)).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                HideAppsPasswordGuideView hideAppsPasswordGuideView = HideAppsPasswordGuideView.this;
                hideAppsPasswordGuideView.openPasswordSettings(view);
            }
        });
        // Title and message are looked up only here, so updateTextColors must not run before
        // inflation finishes or it dereferences null fields.
        titleView = (TextView) findViewById(R.id.hide_apps_password_guide_title);
        messageView = (TextView) findViewById(R.id.hide_apps_password_guide_msg);
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        Log.i("HideAppsPasswordGuide", "visibility = " + getVisibility());
    }

    @Override
    public void clearState() {
    }

    public final void updateTextColors() {
        // Dark mode picks the white colour pair and light mode the black pair; in both, the title
        // gets the alpha90 shade and the message the alpha40 one, and the early return skips the
        // light branch.
        if (SystemUtil.isLauncherInDarkMode()) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90white));
            messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha40white));
            return;
        }
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90black));
        messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha40black));
    }

    @Override
    public void resetState() {
    }
}
