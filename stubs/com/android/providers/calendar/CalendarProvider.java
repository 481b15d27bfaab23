/*
 * Each events insert also writes one instances row computed by instanceOf, and searchbyday queries
 * read instances_view, the join of instances, events and calendars, keeping rows whose day range
 * overlaps the asked days and, for a non-blank term, whose title, description or location contains
 * it. Caller selection and arguments are appended after the provider's own. Writes check the
 * permission first and broadcast only after a row was inserted or at least one was updated.
 */
package com.android.providers.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.TimeZone;

/**
 * Stand-in for the phone's calendar provider (authority CalendarContract.AUTHORITY), on an
 * in-memory SQLite database. It holds calendars and events (one instance per event, no recurrence
 * expansion; the extension columns customAppPackage and hasExtendedProperties are event columns),
 * answers instances/searchbyday/<beginDay>/<endDay>/<term> with the instance columns, and keeps
 * extended properties by event id at extendedproperties/miui (query, insert) and
 * extendedproperties/miui/<eventId> (update of the property named in the values). Reading needs
 * READ_CALENDAR, writing WRITE_CALENDAR; each change broadcasts PROVIDER_CHANGED.
 * Tests and the start register it with Robolectric.
 */
public class CalendarProvider extends ContentProvider {
    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int INSTANCES_SEARCH_BY_DAY = 3;
    private static final int EXTENDED_PROPERTIES = 4;
    private static final int EXTENDED_PROPERTIES_EVENT = 5;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final int EPOCH_JULIAN_DAY = 2440588;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/searchbyday/#/#/*", INSTANCES_SEARCH_BY_DAY);
        MATCHER.addURI(CalendarContract.AUTHORITY, "extendedproperties/miui", EXTENDED_PROPERTIES);
        MATCHER.addURI(CalendarContract.AUTHORITY, "extendedproperties/miui/#", EXTENDED_PROPERTIES_EVENT);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                        + " calendar_displayName TEXT, visible INTEGER NOT NULL DEFAULT 1)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                        + " eventLocation TEXT, description TEXT, allDay INTEGER NOT NULL DEFAULT 0, dtstart INTEGER,"
                        + " dtend INTEGER, rrule TEXT, hasAlarm INTEGER NOT NULL DEFAULT 0,"
                        + " selfAttendeeStatus INTEGER NOT NULL DEFAULT 0, organizer TEXT,"
                        + " guestsCanModify INTEGER NOT NULL DEFAULT 0, customAppPackage TEXT,"
                        + " hasExtendedProperties INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, event_id INTEGER, begin INTEGER,"
                        + " end INTEGER, startDay INTEGER, endDay INTEGER, startMinute INTEGER, endMinute INTEGER)");
                db.execSQL("CREATE TABLE extendedproperties (_id INTEGER PRIMARY KEY, event_id INTEGER, name TEXT,"
                        + " value TEXT)");
                db.execSQL("CREATE VIEW instances_view AS SELECT instances._id AS _id, event_id, begin, end,"
                        + " startDay, endDay, startMinute, endMinute, title, eventLocation, description, allDay,"
                        + " rrule, hasAlarm, selfAttendeeStatus, organizer, guestsCanModify, customAppPackage,"
                        + " hasExtendedProperties, calendar_id, account_name, account_type, calendar_displayName,"
                        + " visible FROM instances JOIN events ON instances.event_id = events._id"
                        + " JOIN calendars ON events.calendar_id = calendars._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        enforce(Manifest.permission.READ_CALENDAR);
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return db.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS:
                return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES_SEARCH_BY_DAY: {
                // the instances that overlap the days, both ends inclusive
                String where = "startDay<=? AND endDay>=?";
                String[] args = {uri.getPathSegments().get(3), uri.getPathSegments().get(2)};
                String term = uri.getPathSegments().get(4).trim();
                if (!TextUtils.isEmpty(term)) {
                    where += " AND (title LIKE ? OR description LIKE ? OR eventLocation LIKE ?)";
                    String like = "%" + term + "%";
                    args = DatabaseUtils.appendSelectionArgs(args, new String[]{like, like, like});
                }
                return db.query("instances_view", projection, DatabaseUtils.concatenateWhere(where, selection),
                        join(args, selectionArgs), null, null, sortOrder);
            }
            case EXTENDED_PROPERTIES:
                return db.query("extendedproperties", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        enforce(Manifest.permission.WRITE_CALENDAR);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                id = db.insertOrThrow("calendars", null, values);
                break;
            case EVENTS:
                id = db.insertOrThrow("events", null, values);
                db.insertOrThrow("instances", null, instanceOf(id, values));
                break;
            case EXTENDED_PROPERTIES:
                id = db.insertOrThrow("extendedproperties", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        enforce(Manifest.permission.WRITE_CALENDAR);
        // Only extended properties for one event can be updated here; the Android calendar
        // provider also updates events and calendars.
        if (MATCHER.match(uri) != EXTENDED_PROPERTIES_EVENT) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String where = "event_id=?";
        String[] args = {uri.getLastPathSegment()};
        String name = values.getAsString("name");
        if (name != null) {
            where += " AND name=?";
            args = DatabaseUtils.appendSelectionArgs(args, new String[]{name});
        }
        int count = helper.getWritableDatabase().update("extendedproperties", values,
                DatabaseUtils.concatenateWhere(where, selection), join(args, selectionArgs));
        if (count > 0) {
            changed();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete throws, while the Android calendar provider deletes the rows that a URI and
        // selection match.
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, where the Android calendar provider returns calendar MIME types.
        return null;
    }

    /**
     * The event's one instance: its times, and the Julian days and minutes of the day in the
     * default time zone (all-day events in UTC). An end on midnight belongs to the day before.
     */
    private static ContentValues instanceOf(long eventId, ContentValues event) {
        long begin = event.getAsLong("dtstart");
        Long dtend = event.getAsLong("dtend");
        long end = dtend != null ? dtend : begin;
        boolean allDay = event.getAsInteger("allDay") != null && event.getAsInteger("allDay") != 0;
        ContentValues instance = new ContentValues();
        instance.put("event_id", eventId);
        instance.put("begin", begin);
        instance.put("end", end);
        instance.put("startDay", julianDay(begin, allDay));
        instance.put("endDay", julianDay(end > begin ? end - 1 : end, allDay));
        instance.put("startMinute", minuteOfDay(begin, allDay));
        instance.put("endMinute", minuteOfDay(end, allDay));
        return instance;
    }

    private static long localMillis(long millis, boolean utc) {
        return millis + (utc ? 0 : TimeZone.getDefault().getOffset(millis));
    }

    private static int julianDay(long millis, boolean utc) {
        return (int) Math.floorDiv(localMillis(millis, utc), DAY_MILLIS) + EPOCH_JULIAN_DAY;
    }

    private static int minuteOfDay(long millis, boolean utc) {
        return (int) (Math.floorMod(localMillis(millis, utc), DAY_MILLIS) / 60000);
    }

    private static String[] join(String[] args, String[] selectionArgs) {
        return selectionArgs == null ? args : DatabaseUtils.appendSelectionArgs(args, selectionArgs);
    }

    private void enforce(String permission) {
        getContext().enforceCallingOrSelfPermission(permission, null);
    }

    private void changed() {
        getContext().sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI));
    }
}
