/*
 * Builds calendar data for Robolectric tests by registering the calendar ContentProvider under
 * CalendarContract.AUTHORITY and inserting calendars, events and named value rows through the
 * application's ContentResolver. Each insert helper returns the new row's id, which the next
 * helper takes as its parent id. registerProvider must run before any insert and closeProvider
 * after the test, because the provider is one static field shared by all helpers. day builds local
 * timestamps relative to today for event start and end times.
 */
package com.miui.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider;
import com.miui.calendar.util.EPUtils;

import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Fills the calendar provider stand-in for the tests.
 */
final class CalendarData {
    /**
     * One hour in milliseconds, 60 * 60 * 1000 = 3,600,000; the L suffix makes the product a long.
     */
    static final long HOUR = 60 * 60 * 1000L;

    /**
     * Held only so closeProvider can shut it down; calling registerProvider again replaces it.
     */
    private static CalendarProvider provider;

    static Context registerProvider() {
        provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Read and write calendar permissions are granted to the application whose context every
        // helper and test uses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        return RuntimeEnvironment.getApplication();
    }

    static void closeProvider() {
        provider.shutdown();
    }

    static long calendar(boolean visible) {
        ContentValues values = new ContentValues();
        values.put("account_name", "me@example.org");
        values.put("account_type", "local");
        values.put("calendar_displayName", "Mine");
        // Stored as 1 or 0; calendar(false) gives tests a hidden calendar whose events the loaders
        // are expected to skip.
        values.put("visible", visible ? 1 : 0);
        return insert(CalendarContract.Calendars.CONTENT_URI, values);
    }

    static long event(long calendarId, String title, long start, long end, boolean allDay, int hasEP) {
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("title", title);
        values.put("dtstart", start);
        values.put("dtend", end);
        values.put("allDay", allDay ? 1 : 0);
        // Stored exactly as passed, so callers may combine a HasEP type with extra bits.
        values.put("hasExtendedProperties", hasEP);
        return insert(CalendarContract.Events.CONTENT_URI, values);
    }

    static void ep(long eventId, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("name", name);
        values.put("value", value);
        insert(EPUtils.URI_EXTENDED_PROPERTIES_WITH_MIUI, values);
    }

    /** Local time, days from today at the hour. */
    static long day(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        // The day is added first so month and year roll over, e.g. from the last day of a month to
        // the first of the next.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Keeps the shifted date and sets the time to hour:00:00, so day(1, 12) at any time today
        // gives tomorrow at 12:00 local time.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long insert(android.net.Uri uri, ContentValues values) {
        // parseId reads the id from the last path segment of the Uri returned by the insert.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
    }
}
