/*
 * Loads every calendar event of the range and keeps only those of the electricity bill type as
 * BaseEvents. These are filled from the event alone, with no JSON.
 */
package com.miui.calendar.event.loader;

import android.content.Context;

import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.Event;
import com.miui.calendar.event.schema.HasEP;
import com.miui.calendar.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The electricity bill events of a range of days.
 */
public class ElectricityBillEventLoader {

    public static List<BaseEvent> loadElectricityBillEvent(Context context, Calendar startDay, int days) {
        List<Event> list = EventLoader.load(context, TimeUtils.getJulianDay(startDay), days);
        // Returns null when the range holds no events. When events exist but none is an
        // electricity bill, the list is empty.
        if (list == null || list.size() == 0) return null;

        List<BaseEvent> events = new ArrayList<>();
        for (Event event : list) {
            if (event.mHasEP.getEventType() == HasEP.TYPE_ELECTRICITY_BILL) {
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.eventType = BaseEvent.EventType.TYPE_ELECTRICITY_BILL;
                BaseEvent.fillBaseEvent(baseEvent, event, null);
                events.add(baseEvent);
            }
        }
        return events;
    }
}
