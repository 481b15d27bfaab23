package com.mi.android.pocolauncher.assistant.cards.calendar.holiday.pojo;

import android.support.annotation.Keep;

import com.google.gson.JsonArray;

/**
 * Answer of the holiday server: code 0 with the day's holidays in data, each
 * {id, name, description, icon} as HolidayEventParser reads them.
 */
@Keep
public class HolidayResponse {
    public int code;
    public JsonArray data;
}
