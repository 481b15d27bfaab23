/*
 * A process-wide provider that gathers calendar agenda events, drops those already ended, and
 * sorts the rest. It then fetches birthday events and holiday data. The holiday request is
 * asynchronous. Its callback merges holidays, and birthdays when the preference allows, into the
 * list and hands the result to a weakly held listener. loadEvents itself always returns null, so
 * results arrive only through EventsCallback. hasEvents records whether any agenda events remained
 * after filtering.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.cards.calendar.data.CalendarEvents;
import com.mi.android.pocolauncher.assistant.cards.calendar.holiday.HolidayRequest;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class AgendaEventProvider {

    private static AgendaEventProvider instance;

    /**
     * Held weakly, so the caller must keep its own strong reference or results are silently
     * dropped.
     */
    public WeakReference<EventsCallback> listener;

    private Context appContext;
    private HolidayRequest dataLoader;

    /**
     * Written by loadEvents and volatile, so reads from another thread see the latest value.
     */
    public volatile boolean hasEvents;

    /**
     * Timed events sort before all-day ones, then by start time, then by end time, all ascending.
     * For example, timed 9:00, all-day, and timed 8:00 become 8:00, 9:00, all-day. Both arguments
     * are cast to AgendaEvent.
     */
    private Comparator<BaseEvent> eventComparator = new Comparator<BaseEvent>() {
        @Override
        public final int compare(BaseEvent lhs, BaseEvent rhs) {
            if (lhs != rhs) {
                AgendaEvent e1 = (AgendaEvent) lhs;
                AgendaEvent e2 = (AgendaEvent) rhs;
                if (e1.isAllDay && !e2.isAllDay) {
                    return 1;
                }
                if (!e1.isAllDay && e2.isAllDay) {
                    return -1;
                }
                if (lhs.startTimeMillis > rhs.startTimeMillis) {
                    return 1;
                }
                if (lhs.startTimeMillis < rhs.startTimeMillis) {
                    return -1;
                }
                if (lhs.endTimeMillis > rhs.endTimeMillis) {
                    return 1;
                }
                if (lhs.endTimeMillis < rhs.endTimeMillis) {
                    return -1;
                }
            }
            return 0;
        }
    };

    private AgendaEventProvider(Context appContext) {
        // Keeping only the application context stops the long-lived singleton from holding an
        // Activity.
        this.appContext = appContext.getApplicationContext();
        dataLoader = new HolidayRequest(this.appContext);
    }

    /**
     * The context from the first call builds the instance; contexts passed later are ignored.
     */
    public static synchronized AgendaEventProvider getInstance(Context appContext) {
        AgendaEventProvider agendaEventProvider;
        synchronized (AgendaEventProvider.class) {
            if (instance == null) {
                instance = new AgendaEventProvider(appContext);
            }
            agendaEventProvider = instance;
        }
        return agendaEventProvider;
    }

    private void dispatchEvents(List<BaseEvent> calendar, boolean showHoliday, List<BaseEvent> birthdays, String response) {
        // Checked again because this runs later from the holiday callback, and the weak listener
        // may have been cleared by then.
        if (listener != null && listener.get() != null) {
            // A null, empty or malformed response parses to null, so no holidays are added.
            List<BaseEvent> holidayEvents = HolidayEventParser.parseEvents(response);
            if (holidayEvents != null && holidayEvents.size() > 0) {
                calendar.addAll(holidayEvents);
            }
            String temp = "1_queryItem & holidayEvents list=" + calendar;
            // The flag comes from the key_birthday_remind preference and gates only the birthday
            // events; holidays are added either way.
            if (showHoliday) {
                if (birthdays != null && birthdays.size() > 0) {
                    calendar.addAll(birthdays);
                }
                String temp2 = "2_queryItem & calling onViewUpdate for calendar list=" + calendar;
                listener.get().onEventsLoaded(calendar);
                return;
            }
            listener.get().onEventsLoaded(calendar);
        }
    }

    public final List<BaseEvent> loadEvents() {
        // Without a live listener nothing is loaded at all.
        if (listener != null && listener.get() != null) {
            boolean showHoliday = PrefsUtil.getBoolean("key_birthday_remind");
            final List<BaseEvent> calendar = new ArrayList();
            List<BaseEvent> agendaList = CalendarEvents.getAgendaEvents(appContext);
            StringBuilder append = new StringBuilder("agendaList before ====>").append(agendaList != null ? agendaList.size() + "___" + agendaList.toString() : "null");
            long currentTime = System.currentTimeMillis();
            if (agendaList != null && agendaList.size() > 0) {
                Iterator it = agendaList.iterator();
                while (it.hasNext()) {
                    // Only events whose end is already past are removed; events in progress stay.
                    if (currentTime > ((BaseEvent) it.next()).endTimeMillis) {
                        it.remove();
                    }
                }
                Collections.sort(agendaList, eventComparator);
                if (!agendaList.isEmpty()) {
                    hasEvents = true;
                }
                new StringBuilder("agendaList alfter ====>").append(agendaList.size()).append("___").append(agendaList.toString());
                if (agendaList.size() > 0) {
                    calendar.addAll(agendaList);
                }
            } else {
                // A null or empty calendar result clears the flag.
                hasEvents = false;
            }
            final List<BaseEvent> birthdays = CalendarEvents.getBirthdayEvents(appContext);
            new StringBuilder("birthdayList ====>").append(birthdays != null ? birthdays.size() + "___" + birthdays.toString() : "null");
            // The calendar list is captured and mutated later by dispatchEvents, after the holiday
            // request answers.
            dataLoader.requestHolidays(new CalendarNotifier.DataCallback() {
                @Override
                public void onDataCallback(String result) {
                    dispatchEvents(calendar, showHoliday, birthdays, result);
                }
            });
            // The list is delivered only through the listener, never returned.
            return null;
        }
        return null;
    }

    public interface EventsCallback {
        void onEventsLoaded(List<BaseEvent> list);
    }
}
