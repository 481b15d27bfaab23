/*
 * Checks CalendarAPI's event loaders against rows inserted with CalendarData: today's agenda,
 * all-day birthdays, and bills, loans and credits within a range. Every test gets a freshly
 * registered provider and one visible calendar from setUp, and tearDown shuts the provider down.
 * The assertions pin which rows each loader keeps by day, calendar visibility and HasEP type, and
 * the BaseEvent.EventType it tags them with.
 */
package com.miui.calendar;

import static com.miui.calendar.CalendarData.HOUR;
import static com.miui.calendar.CalendarData.day;
import static com.miui.calendar.CalendarData.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miui.calendar.api.CalendarAPI;
import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.HasEP;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {
    private Context context;
    /**
     * Id of the visible calendar created in setUp; most events are added to it.
     */
    private long mine;

    @Before
    public void setUp() {
        context = CalendarData.registerProvider();
        mine = CalendarData.calendar(true);
    }

    @After
    public void tearDown() {
        CalendarData.closeProvider();
    }

    @Test
    public void agendaHoldsTodaysLocalEventsOfVisibleCalendars() {
        // Only Standup passes every filter: Tomorrow is on another day, Birthday has another HasEP
        // type, and Hidden belongs to a calendar stored with visible 0.
        long standup = event(mine, "Standup", day(0, 12), day(0, 13), false, HasEP.TYPE_LOCAL);
        event(mine, "Tomorrow", day(1, 12), day(1, 13), false, HasEP.TYPE_LOCAL);
        event(mine, "Birthday", day(0, 12), day(0, 13), false, HasEP.TYPE_BIRTHDAY);
        event(CalendarData.calendar(false), "Hidden", day(0, 12), day(0, 13), false, HasEP.TYPE_LOCAL);

        List<BaseEvent> agenda = CalendarAPI.loadAgendaEvent(context);

        assertEquals(1, agenda.size());
        AgendaEvent event = (AgendaEvent) agenda.get(0);
        assertEquals(standup, event.id);
        assertEquals(BaseEvent.EventType.TYPE_AGENDA, event.eventType);
        assertEquals("Standup", event.title);
        // The end time comes from the event's dtend, day(0, 13).
        assertEquals(day(0, 13), event.endTimeMillis);
    }

    @Test
    public void agendaOfAnEmptyDayIsNull() {
        event(mine, "Tomorrow", day(1, 12), day(1, 13), false, HasEP.TYPE_LOCAL);

        // A day without matching events gives null rather than an empty list, so callers have to
        // check for null.
        assertNull(CalendarAPI.loadAgendaEvent(context));
    }

    @Test
    public void birthdaysAreTheAllDayBirthdayEvents() {
        // an all-day event runs from midnight UTC of its date to the next
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, so after the date is set the time is midnight UTC; the date
        // itself is taken from the local calendar.
        utc.clear();
        Calendar today = Calendar.getInstance();
        utc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // The end is 24 hours after the start, and 0x40 is OR'ed into the type; the loader still
        // finds the event with that extra bit set.
        long birthday = event(mine, "Ann", utc.getTimeInMillis(), utc.getTimeInMillis() + 24 * HOUR, true, 0x40 | HasEP.TYPE_BIRTHDAY);
        // A timed local event on the same day, which the birthday loader leaves out.
        event(mine, "Standup", day(0, 12), day(0, 13), false, HasEP.TYPE_LOCAL);

        List<BaseEvent> birthdays = CalendarAPI.loadBirthdayEvent(context);

        assertEquals(1, birthdays.size());
        assertEquals(birthday, birthdays.get(0).id);
        assertEquals(BaseEvent.EventType.TYPE_BIRTHDAY, birthdays.get(0).eventType);
        // isAllDay reflects the allDay value of 1 stored for this event.
        assertTrue(((AgendaEvent) birthdays.get(0)).isAllDay);
    }

    @Test
    public void billsLoansAndCreditsComeWithTheirOwnTypes() {
        // All four share one slot two days ahead, so only their HasEP types tell them apart.
        long electricity = event(mine, "Power", day(2, 9), day(2, 10), false, HasEP.TYPE_ELECTRICITY_BILL);
        long gas = event(mine, "Gas", day(2, 9), day(2, 10), false, HasEP.TYPE_GAS_BILL);
        long loan = event(mine, "Loan", day(2, 9), day(2, 10), false, HasEP.TYPE_LOAN);
        long credit = event(mine, "Card", day(2, 9), day(2, 10), false, HasEP.TYPE_CREDIT);
        // Starting now, the range given as 7 takes in events two days ahead.
        Calendar from = Calendar.getInstance();

        assertOne(electricity, BaseEvent.EventType.TYPE_ELECTRICITY_BILL, CalendarAPI.loadElectricityBillEvent(context, from, 7));
        assertOne(gas, BaseEvent.EventType.TYPE_GAS_BILL, CalendarAPI.loadGasBillEvent(context, from, 7));
        assertOne(loan, BaseEvent.EventType.TYPE_LOAN, CalendarAPI.loadLoanEvent(context, from, 7));
        assertOne(credit, BaseEvent.EventType.TYPE_CREDIT, CalendarAPI.loadCreditEvent(context, from, 7));
    }

    /**
     * Asserts the list holds exactly one event, with the given id and EventType.
     */
    private static void assertOne(long id, int eventType, List<BaseEvent> events) {
        assertEquals(1, events.size());
        assertEquals(id, events.get(0).id);
        assertEquals(eventType, events.get(0).eventType);
    }
}
