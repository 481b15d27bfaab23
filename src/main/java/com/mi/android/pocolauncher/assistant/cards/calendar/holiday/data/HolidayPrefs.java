/*
 * Stores holiday data in a private SharedPreferences file opened from the app's base context. It
 * keeps a last-fetch date string and a holiday list as JSON text. Each save opens a fresh editor
 * and writes with apply, which returns before the disk write finishes.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.holiday.data;

import android.content.SharedPreferences;

import com.mi.android.globallaunches.commonlib.SystemUtil;

public final class HolidayPrefs {

  private static final String HOLIDAY_PREF = "appvault_holiday_pref";
  private static final String LAST_FETCH_DATE = "last_fetch_date";
  private static final String HOLIDAY_LIST = "holiday_list";
  /**
   * Opened with mode 0 (MODE_PRIVATE) and exposed publicly; this class only writes to it.
   */
  public SharedPreferences preferences;

  public HolidayPrefs() {
    preferences = SystemUtil.getNormalBaseContext().getSharedPreferences(HOLIDAY_PREF, 0);
  }

  private SharedPreferences.Editor getEditor() {
    return preferences.edit();
  }

  public final void saveLastFetchDate(String date) {
    SharedPreferences.Editor editor = getEditor();
    editor.putString(LAST_FETCH_DATE, date);
    editor.apply();
  }

  public final void saveHolidayList(String json) {
    SharedPreferences.Editor editor = getEditor();
    editor.putString(HOLIDAY_LIST, json);
    editor.apply();
  }
}
