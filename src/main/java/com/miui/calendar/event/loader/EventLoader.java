/*
 * Loads calendar instances that overlap a range of Julian days from the calendar provider and
 * turns each row into an Event. load works out the inclusive end day and runs instancesQuery with
 * a fixed column list and sort order, and the query is always limited to visible calendars.
 * buildEventsFromCursor then calls generateEventFromCursor for each row and keeps the rows that
 * overlap the range. The cursor is closed in load's finally block after all rows have been read.
 */
package com.miui.calendar.event.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.miui.calendar.event.schema.Event;
import com.miui.calendar.event.schema.HasEP;
import com.miui.calendar.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventLoader {
    public static final String AUTHORITY = "com.miui.calendar";
    private static final String TAG = "CalThd:D:EventLoader";
    /**
     * Each PROJECTION_*_INDEX value is a position in EVENT_PROJECTION, and generateEventFromCursor
     * reads columns only by these positions, so reordering or inserting a column there means
     * updating the matching constants.
     */
    private static final int PROJECTION_ACCOUNT_NAME_INDEX = 16;
    private static final int PROJECTION_ACCOUNT_TYPE_INDEX = 17;
    private static final int PROJECTION_ALL_DAY_INDEX = 2;
    private static final int PROJECTION_BEGIN_INDEX = 4;
    private static final int PROJECTION_CALENDAR_DISPLAY_NAME_INDEX = 18;
    private static final int PROJECTION_CALENDAR_ID_INDEX = 22;
    private static final int PROJECTION_CUSTOM_APP_PACKAGE_INDEX = 19;
    private static final int PROJECTION_DESCRIPTION_INDEX = 21;
    private static final int PROJECTION_END_DAY_INDEX = 8;
    private static final int PROJECTION_END_INDEX = 5;
    private static final int PROJECTION_END_MINUTE_INDEX = 10;
    private static final int PROJECTION_EVENT_ID_INDEX = 3;
    private static final int PROJECTION_GUESTS_CAN_INVITE_OTHERS_INDEX = 15;
    private static final int PROJECTION_HAS_ALARM_INDEX = 11;
    private static final int PROJECTION_HAS_EXTENDED_PROPERTIES_INDEX = 20;
    private static final int PROJECTION_LOCATION_INDEX = 1;
    private static final int PROJECTION_ORGANIZER_INDEX = 14;
    private static final int PROJECTION_RRULE_INDEX = 12;
    private static final int PROJECTION_SELF_ATTENDEE_STATUS_INDEX = 13;
    private static final int PROJECTION_START_DAY_INDEX = 7;
    private static final int PROJECTION_START_MINUTE_INDEX = 9;
    private static final int PROJECTION_TITLE_INDEX = 0;
    /**
     * Earliest start comes first; for equal starts, the instance that ends later comes first, and
     * title breaks any remaining tie.
     */
    private static final String SORT_EVENTS_BY = "begin ASC, end DESC, title ASC";
    private static final String[] EVENT_PROJECTION = {
            "title", "eventLocation", "allDay", "event_id", "begin", "end", "_id", "startDay", "endDay",
            "startMinute", "endMinute", "hasAlarm", "rrule", "selfAttendeeStatus", "organizer",
            "guestsCanModify", "account_name", "account_type", "calendar_displayName", "customAppPackage",
            "hasExtendedProperties", "description", "calendar_id"};

    /**
     * Returns null when the cursor is null or has no rows, but returns an empty list when rows
     * exist and none overlap, so callers must check for both.
     */
    private static List<Event> buildEventsFromCursor(Context context, Cursor cursor, int startDay, int endDay) {
        if (cursor == null) {
            Logger.w("CalThd:D:EventLoader", "buildEventsFromCursor() cursor is null, return");
            return null;
        }

        if (cursor.getCount() == 0) return null;

        List<Event> events = new ArrayList<>();

        Event event;
        // Rewinding to -1 makes the moveToNext loop begin at the first row wherever the cursor was
        // left.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            event = generateEventFromCursor(context, cursor);
            // Inclusive overlap test: with a window of 2460000–2460006, an instance spanning
            // 2459998–2460001 is kept because 2459998 <= 2460006 and 2460001 >= 2460000.
            if (event.startJulianDay <= endDay && event.endJulianDay >= startDay) {
                events.add(event);
            }
        }

        return events;
    }

    /**
     * Reads the row at the cursor's current position; integer flag columns become booleans by
     * comparing them with zero.
     */
    private static Event generateEventFromCursor(Context context, Cursor cursor) {
        Event event = new Event();

        // This is the event_id column, not the instance row's own id, so every instance of a
        // recurring event gets the same mId.
        event.mId = cursor.getLong(PROJECTION_EVENT_ID_INDEX);
        event.mTitle = cursor.getString(PROJECTION_TITLE_INDEX);
        event.mLocation = cursor.getString(PROJECTION_LOCATION_INDEX);
        event.mAllDay = cursor.getInt(PROJECTION_ALL_DAY_INDEX) != 0;
        event.organizer = cursor.getString(PROJECTION_ORGANIZER_INDEX);
        event.guestsCanModify = cursor.getInt(PROJECTION_GUESTS_CAN_INVITE_OTHERS_INDEX) != 0;
        event.mCalendarId = cursor.getLong(PROJECTION_CALENDAR_ID_INDEX);


        // A null title becomes "" so later code can use mTitle without a null check.
        if (event.mTitle == null || event.mTitle.length() == 0) {
            event.mTitle = "";
        }

        long begin = cursor.getLong(PROJECTION_BEGIN_INDEX);
        long end = cursor.getLong(PROJECTION_END_INDEX);

        event.startMillis = begin;
        event.startMinute = cursor.getInt(PROJECTION_START_MINUTE_INDEX);
        event.startJulianDay = cursor.getInt(PROJECTION_START_DAY_INDEX);
        event.endMillis = end;
        event.endMinute = cursor.getInt(PROJECTION_END_MINUTE_INDEX);
        event.endJulianDay = cursor.getInt(PROJECTION_END_DAY_INDEX);
        event.mHasAlarm = cursor.getInt(PROJECTION_HAS_ALARM_INDEX) != 0;

        // Only the presence of a recurrence rule is recorded; the rule text itself is not stored
        // on the Event.
        String rRule = cursor.getString(PROJECTION_RRULE_INDEX);
        if (!TextUtils.isEmpty(rRule)) {
            event.isSolarRepeating = true;
        } else {
            event.isSolarRepeating = false;
        }

        event.selfAttendeeStatus = cursor.getInt(PROJECTION_SELF_ATTENDEE_STATUS_INDEX);
        event.mAccountName = cursor.getString(PROJECTION_ACCOUNT_NAME_INDEX);
        event.mAccountType = cursor.getString(PROJECTION_ACCOUNT_TYPE_INDEX);
        event.mCalendarDisplayName = cursor.getString(PROJECTION_CALENDAR_DISPLAY_NAME_INDEX);
        event.mCustomAppPackage = cursor.getString(PROJECTION_CUSTOM_APP_PACKAGE_INDEX);

        // The raw extended-properties value is wrapped in HasEP, and TripEventLoader reads the
        // event type from that object.
        event.mHasEP = new HasEP(cursor.getInt(PROJECTION_HAS_EXTENDED_PROPERTIES_INDEX));

        event.mDescription = cursor.getString(PROJECTION_DESCRIPTION_INDEX);

        return event;
    }

    /**
     * begin and end are Julian days appended to the search-by-day URI, so the provider returns
     * instances overlapping those days.
     */
    private static Cursor instancesQuery(ContentResolver cr, String[] projection, int begin, int end,
                                         String selection, String[] selectionArgs, String orderBy) {
        String WHERE_CALENDARS_SELECTED = "visible=?";
        String[] WHERE_CALENDARS_ARGS = {"1"};

        Uri.Builder builder = CalendarContract.Instances.CONTENT_SEARCH_BY_DAY_URI.buildUpon();
        ContentUris.appendId(builder, begin);
        ContentUris.appendId(builder, end);
        // the search-by-day URI expects a search term segment; a blank one matches everything
        builder.appendPath(" ");

        // Caller conditions are combined with the visibility filter: selection "allDay=?" with
        // args {"0"} becomes "(allDay=?) AND visible=?" with args {"0","1"}.
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND " + WHERE_CALENDARS_SELECTED;
            String[] newSelectionArgs;
            if (selectionArgs != null && selectionArgs.length > 0) {
                newSelectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                newSelectionArgs[newSelectionArgs.length - 1] = WHERE_CALENDARS_ARGS[0];
            } else {
                // A selection with no arguments only needs the single visibility argument.
                newSelectionArgs = WHERE_CALENDARS_ARGS;
            }
            selectionArgs = newSelectionArgs;
        } else {
            selection = WHERE_CALENDARS_SELECTED;
            selectionArgs = WHERE_CALENDARS_ARGS;
        }
        // A null orderBy falls back to ascending start time.
        if (orderBy == null) {
            orderBy = "begin ASC";
        }
        return cr.query(builder.build(), projection, selection, selectionArgs, orderBy);
    }

    /**
     * days counts the first day as well, so startDay 2460000 with days 7 gives endDay 2460006, and
     * days 1 queries just startDay.
     */
    public static List<Event> load(Context context, int startDay, int days) {
        List<Event> events = null;
        Cursor eventCursor = null;
        int endDay = startDay + days - 1;

        // Events are fully built before the finally block closes the cursor, and the cursor is
        // closed even if building throws.
        try {
            eventCursor = instancesQuery(context.getContentResolver(), EVENT_PROJECTION, startDay, endDay, null, null, SORT_EVENTS_BY);
            events = buildEventsFromCursor(context, eventCursor, startDay, endDay);
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        return events;
    }
}
