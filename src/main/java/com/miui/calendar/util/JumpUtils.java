/*
 * Each public method builds one intent and sends it through startActivity, which adds the caller's
 * flags and logs the intent first.
 */
package com.miui.calendar.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.miui.calendar.event.schema.BaseEvent;

/**
 * Opens the calendar app's screens through the standard CalendarContract intents.
 */
public class JumpUtils {
    private static final String TAG = "CalThd:D:JumpUtils";

    /**
     * The agenda of the current time.
     */
    public static void viewAgendaActivity(Context context, int flags) {
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
        ContentUris.appendId(builder, System.currentTimeMillis());
        startActivity(context, new Intent(Intent.ACTION_VIEW, builder.build()), flags);
    }

    /**
     * A new event.
     */
    public static void viewEditEventActivity(Context context, int flags) {
        startActivity(context, new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI), flags);
    }

    /**
     * The sync settings of the accounts that hold calendars.
     */
    public static void viewAccountSettingActivity(Context context, int flags) {
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        // Limits the sync settings screen to accounts that sync the calendar authority.
        intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[]{CalendarContract.AUTHORITY});
        startActivity(context, intent, flags);
    }

    public static void viewEventDetail(Context context, BaseEvent event, int flags) {
        // The begin and end extras pick which instance of a repeating event is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.id));
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startTimeMillis);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endTimeMillis);
        startActivity(context, intent, flags);
    }

    /**
     * A context that is not an Activity needs Intent.FLAG_ACTIVITY_NEW_TASK in flags to start an
     * activity.
     */
    private static void startActivity(Context context, Intent intent, int flags) {
        intent.addFlags(flags);
        Logger.d(TAG, "startActivity() " + intent);
        context.startActivity(intent);
    }
}
