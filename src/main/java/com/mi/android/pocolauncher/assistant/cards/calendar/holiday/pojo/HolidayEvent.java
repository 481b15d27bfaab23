/*
 * Adds a title, description and icon to the calendar library's BaseEvent, marked @Keep so code
 * shrinking leaves it intact; toString prints all three fields.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.holiday.pojo;

import android.support.annotation.Keep;

import com.miui.calendar.event.schema.BaseEvent;

@Keep
public class HolidayEvent extends com.miui.calendar.event.schema.BaseEvent {
  public String title;
  public String description;
  public String icon;

  @Override public String toString() {
    return "HolidayEvent{" + "title=" + title + ',' + "description=" + description + ',' + "icon="
        + icon + "}";
  }
}
