package com.miui.calendar.util;

import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the extended properties (EP) of events: name/value rows keyed by event id, each given as
 * {event_id, value}.
 */
public class EPUtils {
    private static final String TAG = "CalThd:D:EPUtils";

    /**
     * The calendar provider's extended properties by event id: query by event_id and name, insert,
     * and update at /<eventId>.
     */
    public static final Uri URI_EXTENDED_PROPERTIES_WITH_MIUI =
            Uri.withAppendedPath(CalendarContract.ExtendedProperties.CONTENT_URI, "miui");

    private static final String[] EP_PROJECTION = {"event_id", "value"};

    /**
     * The property name of the event, or null when it has none.
     */
    public static JSONObject getEPJson(Context context, long eventId, String name) {
        SimpleProvider.Result result = SimpleProvider.connect(context)
                .withUri(URI_EXTENDED_PROPERTIES_WITH_MIUI)
                .withProjection(EP_PROJECTION)
                .withType(Long.class, String.class)
                .withSelection("event_id=?")
                .withSelection("name=?")
                .withArgs(eventId, name)
                .queryFirst();
        if (result.isEmpty()) {
            return null;
        }
        return toJson(result.getRow());
    }

    /**
     * The properties of all events that have one of the names.
     */
    public static List<JSONObject> getEPJson(Context context, String[] names) {
        String[] marks = new String[names.length];
        Arrays.fill(marks, "?");
        SimpleProvider.Result result = SimpleProvider.connect(context)
                .withUri(URI_EXTENDED_PROPERTIES_WITH_MIUI)
                .withProjection(EP_PROJECTION)
                .withType(Long.class, String.class)
                .withSelection("name IN (" + TextUtils.join(",", marks) + ")")
                .withArgs(names)
                .query();

        List<JSONObject> list = new ArrayList<>();
        for (SimpleProvider.ResultRow row : result) {
            JSONObject json = toJson(row);
            if (json != null) {
                list.add(json);
            }
        }
        return list;
    }

    private static JSONObject toJson(SimpleProvider.ResultRow row) {
        try {
            JSONObject json = new JSONObject();
            json.put("event_id", row.getItemAsLong(0));
            json.put("value", row.getItem(1));
            return json;
        } catch (JSONException e) {
            Logger.e(TAG, "toJson()", e);
            return null;
        }
    }
}
