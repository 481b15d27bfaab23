/*
 * A home-screen clock gadget that shows the time and date and opens a clock screen when tapped. A
 * ClockUpdater drives it and calls setTime back with the current Calendar. onInflate must run
 * before setTime or onThemeChanged, because it binds the two text views and then calls
 * setClockListener and init on the ticker. After that, onStarted and onHidden register and
 * unregister the ticker's time zone receiver, onPaused and onResumed pause and resume it, and
 * onStopped releases it.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.ThemeUtils;
import com.miui.home.launcher.util.LauncherUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;

public class CommonClockGadget extends Gadget implements ClockUpdater.ClockListener {
    private TextView mTimeView;
    private TextView mDateView;
    private final ClockUpdater mClockTicker;
    private final String mDateFormat;

    public CommonClockGadget(final Context context) {
        // A gadget built with only a context uses the centered layout.
        this(context, true);
    }

    // Lifecycle bits: 0x01 inflated, 0x02 started, 0x04 set while paused
    private int mStateFlags = 0;

    private boolean mCenterLayout;
    private Context mContext;

    public CommonClockGadget(final Context context, final boolean centered) {
        super(context);
        mContext = context;
        mCenterLayout = centered;
        mClockTicker = new ClockUpdater(context);
        final Intent intent;
        // The target intent is chosen once, at construction, and every click reuses it: the desk
        // clock intent if one exists, otherwise the system alarms screen.
        if (LauncherUtils2.hasDeskClockIntent()) {
            intent = LauncherUtils2.getDeskClockIntent();
        } else {
            intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        }
        setOnClickListener(v -> launchIntent(intent, v));
        // The date pattern is read from resources once and reused on every tick.
        mDateFormat = context.getString(R.string.gadget_common_clock_date);
    }

    @SensorsDataInstrumented
    private void launchIntent(Intent intent, final View v) {
        // Starts the chosen activity through the launcher with this gadget as the source view,
        // then reports the click to the analytics auto-tracker.
        LauncherApplication.startLauncherActivityWithView(getContext(), intent, this);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public final void onExtrasChanged(final Bundle args) {
    }

    @Override
    public final void setText(final String text) {

    }

    @Override
    public final void setTime(Calendar calendar) {
        // The centered layout puts hours and minutes on one line. Otherwise they are stacked: at
        // 14:05 in 24-hour mode, "HH\nmm" gives "14" above "05", and in 12-hour centered mode
        // "hh:mm" gives "02:05".
        String timeFormat = DateFormat.is24HourFormat(mContext) ? (mCenterLayout ? "HH:mm" : "HH\nmm") : (mCenterLayout ? "hh:mm" : "hh\nmm");
        mTimeView.setText(DateFormat.format(timeFormat, calendar));
        mDateView.setText(DateFormat.format(mDateFormat, calendar));
    }

    @Override
    public final void onThemeChanged() {
        super.onThemeChanged();
        // The text color follows the launcher's dark mode flag, and both views get the same color.
        int textColor = mContext.getResources().getColor(ThemeUtils.isDarkMode() ? R.color.common_clock_text_color_dark : R.color.common_clock_text_color);
        mTimeView.setTextColor(textColor);
        mDateView.setTextColor(textColor);
    }

    @Override
    public final void onStopped() {
        mStateFlags &= ~0x01;
        mClockTicker.release();
    }

    @Override
    public final void onResumed() {
        mStateFlags &= ~0x04;
        mClockTicker.resume();
    }

    @Override
    public final void onPaused() {
        mStateFlags |= 0x04;
        mClockTicker.pause();
    }

    @Override
    public final void onInflate() {
        mStateFlags |= 0x01;
        inflate(mContext, R.layout.gadget_common_clock, this);
        LinearLayout linearLayout=findViewById(R.id.clock_gadget_container);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // The container is centered only when the global center-clock setting is on and this
        // gadget was built centered. In every other case it is pinned to the top of the parent.
        if (LauncherUtils2.isCenterClockEnabled()&&mCenterLayout) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        linearLayout.setLayoutParams(params);
        mTimeView = findViewById(R.id.clock_gadget_time);
        mDateView = findViewById(R.id.clock_gadget_date);
        try {
            // Both typefaces are created before either is applied. If loading throws a
            // RuntimeException, neither view gets the custom font.
            Typeface clock_time = Typeface.createFromAsset(mContext.getAssets(), "fonts/common_clock_time.otf");
            Typeface clock_date = Typeface.createFromAsset(mContext.getAssets(), "fonts/common_clock_date.ttf");
            mTimeView.setTypeface(clock_time);
            mDateView.setTypeface(clock_date);
        } catch (RuntimeException e) {
            CommonClockGadget.class.getSimpleName();
            new StringBuilder("exception:").append(e.getMessage());
        }
        // The ticker is wired to this gadget here, after the views exist, so setTime can write to
        // them.
        mClockTicker.setClockListener(this);
        mClockTicker.init();
    }

    @Override
    public final void onStarted() {
        mStateFlags |= 0x02;
        mClockTicker.registerTimeZoneReceiver();
    }

    @Override
    public int getUpdateInterval() {
        // Requests an update every 60 * 1000 = 60000 ms, which is one minute and matches the
        // minute precision of the time format.
        return 60 * 1000;
    }

    @Override
    public final void onHidden() {
        mStateFlags &= ~0x02;
        mClockTicker.unregisterTimeZoneReceiver();
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final void onCleanup() {
    }
}
