/*
 * Shows the agenda card's settings: a row that opens the calendar's account settings, and a
 * birthday-reminder switch stored under key_birthday_remind. Flipping the switch, whether directly
 * or by tapping its row, stores the value. Once onCreate has finished, it also broadcasts the
 * birthday-reminder action with isFromSetting set to true, which is the action the agenda card's
 * receiver is registered for in onEnter.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.activity.HomeWatcherActivity;
import com.mi.android.globallaunches.commonlib.ui.widget.SlidingButton;
import com.mi.android.globallaunches.commonlib.util.ActivityUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.miui.calendar.api.CalendarAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class AgendaSettingActivity
    extends HomeWatcherActivity {
  
  /**
   * False while onCreate restores the stored switch state, so that setChecked call never sends a
   * broadcast.
   */
  private boolean settingReady;
  private Context activity;

  private TextView titleText;
  private ImageView backButton;
  private SlidingButton birthdaySwitch;

  @Override public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ms_agenda_setting_fragment);
    ActivityUtil.setup(this);

    activity = this;

    RelativeLayout accountRow = (RelativeLayout) findViewById(R.id.calendar_account);
    accountRow.setOnClickListener(clickListener);

    RelativeLayout birthdayRemindRow = (RelativeLayout) findViewById(R.id.rl_birthday_remind);
    birthdayRemindRow.setOnClickListener(clickListener);

    titleText = (TextView) findViewById(R.id.actionbar_title);
    backButton = (ImageView) findViewById(R.id.settings_back);
    // The back arrow goes through onBackPressed, the same path as the system back key.
    backButton.setOnClickListener((v -> onBackClicked(v)));

    birthdaySwitch = (SlidingButton) findViewById(R.id.birthday_remind);
    birthdaySwitch.setOnCheckedChangeListener(checkedListener);

    titleText.setText(R.string.ms_agenda_assistant);
    boolean remindValue = PrefsUtil.getBoolean("key_birthday_remind");
    birthdaySwitch.setChecked(remindValue);
    settingReady = true;
  }

  @Override public void onStop() {
    super.onStop();
  }

  @SensorsDataInstrumented private void onBackClicked(View paramView) {
    onBackPressed();
    SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @SensorsDataInstrumented @Override public final void onClick(View view) {
      int viewId = view.getId();
      if (viewId == R.id.rl_birthday_remind) {
        // Tapping the row flips the switch, which fires checkedListener and stores the value.
        boolean checked = !birthdaySwitch.isChecked();
        birthdaySwitch.setChecked(checked);
      } else if (viewId == R.id.calendar_account) {
        CalendarAPI.viewAccountSettingActivity(AgendaSettingActivity.this,
            Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
  };

  private CompoundButton.OnCheckedChangeListener checkedListener =
      new CompoundButton.OnCheckedChangeListener() {
        @SensorsDataInstrumented
        @Override public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
          if (button.getId() == R.id.birthday_remind) {
            // Only the birthday switch writes the preference, but the broadcast below is sent for
            // any button that reaches this listener.
            PrefsUtil.putBoolean("key_birthday_remind", isChecked);
          }
          if (settingReady) {
            Intent intent = new Intent();
            intent.setAction(
                "com.mi.android.pocolauncher.assistant.cards.calendar.BIRTHDAY_REMINDER");
            intent.putExtra("isFromSetting", true);
            sendBroadcast(intent);
          }
          SensorsDataAutoTrackHelper.trackViewOnClick(button);
        }
      };
}
