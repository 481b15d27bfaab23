/*
 * Seeds one visible calendar with a movie today, a flight tomorrow, a train in two days, a hotel
 * from day three to day four and a plain local event, each trip with its named JSON row, then
 * checks CalendarAPI's trip loaders against that fixture. The flight's travel_info and flight_info
 * rows together fill a FlightEvent. Its event_create_time is the moment setUp runs, which makes it
 * the only trip booked today.
 */
package com.miui.calendar;

import static com.miui.calendar.CalendarData.day;
import static com.miui.calendar.CalendarData.ep;
import static com.miui.calendar.CalendarData.event;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.miui.calendar.api.CalendarAPI;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.FlightEvent;
import com.miui.calendar.event.schema.HasEP;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripEventsTest {
    private Context context;
    private long flight;

    @Before
    public void setUp() {
        context = CalendarData.registerProvider();
        long mine = CalendarData.calendar(true);
        // The movie starts at today's midnight; the expected order movie, flight, train, hotel
        // follows the start times.
        long movie = event(mine, "Film", day(0, 0), day(0, 2), false, HasEP.TYPE_MOVIE);
        ep(movie, "movie_info", "{\"message_time\":\"2020-01-01\"}");
        flight = event(mine, "Flight", day(1, 8), day(1, 10), false, HasEP.TYPE_FLIGHT);
        ep(flight, "travel_info", "{\"travel_type\":1,\"flight_num\":\"MU5101\",\"dep_city\":\"Beijing\","
                + "\"passenger\":\"Li Lei\",\"event_create_time\":" + System.currentTimeMillis() + "}");
        // The departure time has no seconds while the arrival time has them; the test expects
        // depTime "08:00:00", so missing seconds come out as :00.
        ep(flight, "flight_info", "{\"FlightNo\":\"MU5101\",\"FlightDeptimePlanDate\":\"2030-05-01 08:00\","
                + "\"FlightArrtimePlanDate\":\"2030-05-01 10:15:00\",\"FlightHTerminal\":\"T2\",\"FlightArr\":\"Shanghai\"}");
        long train = event(mine, "Train", day(2, 8), day(2, 12), false, HasEP.TYPE_TRAIN);
        ep(train, "travel_info", "{\"travel_type\":4}");
        long hotel = event(mine, "Hotel", day(3, 14), day(4, 12), false, HasEP.TYPE_HOTEL);
        ep(hotel, "hotel_info", "{}");
        // A TYPE_LOCAL event on the flight's day, which the trip loaders are expected to leave
        // out.
        event(mine, "Standup", day(1, 9), day(1, 10), false, HasEP.TYPE_LOCAL);
    }

    @After
    public void tearDown() {
        CalendarData.closeProvider();
    }

    @Test
    public void tripsComeAsFlightTrainHotelAndMovieEvents() {
        List<BaseEvent> trips = CalendarAPI.loadTripEvent(context, Calendar.getInstance(), 7);

        // The types go into an array so order and contents compare as one string, and a failure
        // prints the whole list.
        int[] types = new int[trips.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = trips.get(i).eventType;
        }
        assertEquals(Arrays.toString(new int[]{BaseEvent.EventType.TYPE_MOVIE, BaseEvent.EventType.TYPE_FLIGHT,
                BaseEvent.EventType.TYPE_TRAIN, BaseEvent.EventType.TYPE_HOTEL}), Arrays.toString(types));
        FlightEvent flightEvent = (FlightEvent) trips.get(1);
        // arrCity comes from FlightArr and depTerminal from FlightHTerminal; passengers is a
        // one-item list built from travel_info's passenger.
        assertEquals("Shanghai", flightEvent.arrCity);
        assertEquals("08:00:00", flightEvent.depTime);
        assertEquals("T2", flightEvent.depTerminal);
        assertEquals(Arrays.asList("Li Lei"), flightEvent.passengers);
    }

    @Test
    public void nextTripIsTheFirstThatStartsAfterNow() {
        // The movie started at today's midnight, not after now, so the flight tomorrow is the next
        // trip.
        assertEquals(flight, CalendarAPI.loadNextTripEvent(context).id);
    }

    @Test
    public void tripsBookedTodayAreThoseCreatedToday() {
        List<BaseEvent> booked = CalendarAPI.loadTripEventBookedToday(context);

        // Only the flight carries event_create_time, so it is the single trip booked today.
        assertEquals(1, booked.size());
        assertEquals(flight, booked.get(0).id);
    }
}
