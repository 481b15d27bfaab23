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
 * The plain (local) events of a range of days, as AgendaEvents.
 */
public class AgendaEventLoader {

    /**
     * Returns null when the range has no events, like the other loaders.
     */
    public static List<BaseEvent> loadAgendaEvent(Context context, Calendar startDay, int days) {
        List<Event> list = EventLoader.load(context, TimeUtils.getJulianDay(startDay), days);
        if (list == null || list.size() == 0) return null;

        List<BaseEvent> agendaEvents = new ArrayList<>();
        for (Event event : list) {
            if (event.mHasEP.getEventType() == HasEP.TYPE_LOCAL) {
                agendaEvents.add(AgendaEvent.parseAgendaEvent(event, BaseEvent.EventType.TYPE_AGENDA));
            }
        }
        return agendaEvents;
    }
}
