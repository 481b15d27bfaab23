package com.mi.android.pocolauncher.assistant.cards.calendar.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.miui.calendar.api.CalendarAPI;
import com.miui.calendar.event.schema.BaseEvent;

import java.util.List;

/**
 * Today's events of the calendar provider for the agenda card, through CalendarAPI: null for a
 * day without events.
 */
public final class CalendarEvents {

    public static boolean hasCalendarPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static List<BaseEvent> getAgendaEvents(Context context) {
        return CalendarAPI.loadAgendaEvent(context);
    }

    public static List<BaseEvent> getBirthdayEvents(Context context) {
        return CalendarAPI.loadBirthdayEvent(context);
    }
}
