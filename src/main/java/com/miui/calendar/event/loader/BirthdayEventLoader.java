/*
 * Loads every calendar event of the range and keeps only those of the birthday type, turned into
 * AgendaEvents with the birthday event type.
 */
package com.miui.calendar.event.loader;

import android.content.Context;

import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.Event;
import com.miui.calendar.event.schema.HasEP;
import com.miui.calendar.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The birthday events of a range of days.
 */
public class BirthdayEventLoader {

    public static List<BaseEvent> loadBirthdayEvent(Context context, Calendar startDay, int days) {
        List<Event> list = EventLoader.load(context, TimeUtils.getJulianDay(startDay), days);
        // Returns null, not an empty list, when the range has no events. When events exist but
        // none is a birthday, the list is empty.
        if (list == null || list.size() == 0) return null;

        List<BaseEvent> birthdayEvents = new ArrayList<>();
        for (Event event : list) {
            if (event.mHasEP.getEventType() == HasEP.TYPE_BIRTHDAY) {
                birthdayEvents.add(AgendaEvent.parseAgendaEvent(event, BaseEvent.EventType.TYPE_BIRTHDAY));
            }
        }
        return birthdayEvents;
    }
}
