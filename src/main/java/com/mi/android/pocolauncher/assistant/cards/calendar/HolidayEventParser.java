/*
 * Turns a JSON array string into HolidayEvent objects. Each object's id, name (stored as title),
 * description and icon are copied, and the event type is fixed at 11. For example,
 * [{"id":5,"name":"New Year"}] yields one event with id 5, title "New Year", description "" and
 * icon null.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar;

import android.text.TextUtils;

import com.mi.android.pocolauncher.assistant.cards.calendar.holiday.pojo.HolidayEvent;
import com.miui.calendar.event.schema.BaseEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HolidayEventParser {

    private static String keyId = "id";
    private static String keyEventType = "eventType";
    private static String keyStartTimeMillis = "startTimeMillis";
    private static String keyEndTimeMillis = "endTimeMillis";
    private static String keyCreateTimeMillis = "createTimeMillis";
    private static String keyIsAllDay = "isAllDay";
    private static String keyTitle = "title";
    private static String keyLocation = "location";
    private static String keyName = "name";
    private static String keyDescription = "description";
    private static String keyIcon = "icon";

    /**
     * The id is required: a missing or non-numeric id makes getLong throw, and the method returns
     * null. The other fields fall back to "" or, for the icon, null.
     */
    private static HolidayEvent parseEvent(JSONObject object) {
        try {
            HolidayEvent event = new HolidayEvent();
            event.id = object.getLong(keyId);
            event.eventType = 11;
            event.title = object.optString(keyName, "");
            event.description = object.optString(keyDescription, "");
            event.icon = object.optString(keyIcon, null);
            return event;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null or empty input, and any JSON that can't be parsed as an array, return null rather than
     * an empty list. An element whose id can't be read contributes a null entry instead of being
     * skipped.
     */
    public static List<BaseEvent> parseEvents(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            List<BaseEvent> events = new ArrayList<>();
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                events.add(parseEvent((JSONObject) array.get(i)));
            }
            return events;
        } catch (JSONException e) {
            return null;
        }
    }
}
