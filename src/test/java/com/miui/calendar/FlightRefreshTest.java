/*
 * Tests CalendarAPI.adjustFlightEvent, which takes a flight event loaded from the provider,
 * requests its flight through the caller's RequestFun, fills the event, stores a flight_info row
 * and reports to an OnAdjustFlightEventResponseListener. The RequestFun here makes a real HTTP GET
 * that the FlightHandler registered on StandInServer answers, so the request and JSON handling run
 * end to end. Results land in the answered and error fields, which the tests read right after each
 * call returns.
 */
package com.miui.calendar;

import static com.miui.calendar.CalendarData.day;
import static com.miui.calendar.CalendarData.ep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miui.calendar.api.CalendarAPI;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.FlightEvent;
import com.miui.calendar.event.schema.HasEP;
import com.miui.calendar.util.EPUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FlightHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FlightRefreshTest {
    private Context context;
    private long mine;
    /**
     * Set only by the listener; JUnit builds a new instance for every test, so both start as null.
     */
    private BaseEvent answered;
    private String error;

    /** The caller's transport: a GET whose JSON body goes to the listener. */
    private final CalendarAPI.RequestFun get = (path, listener) -> {
        // Any exception from connecting, reading or parsing is passed to onErrorResponse with the
        // exception's text.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            // A status other than 200 gives "HTTP " plus the code, e.g. 503 gives "HTTP 503", the
            // text the failure test expects.
            if (connection.getResponseCode() != 200) {
                listener.onErrorResponse("HTTP " + connection.getResponseCode());
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                // The whole body is copied before parsing, and try-with-resources closes the
                // stream even when the copy fails.
                in.transferTo(body);
            }
            listener.onResponse(new JSONObject(body.toString(StandardCharsets.UTF_8.name())));
        } catch (Exception e) {
            listener.onErrorResponse(e.toString());
        }
    };

    private final CalendarAPI.OnAdjustFlightEventResponseListener listener =
            new CalendarAPI.OnAdjustFlightEventResponseListener() {
                @Override
                public void onResponse(BaseEvent event) {
                    answered = event;
                }

                @Override
                public void onError(String msg) {
                    error = msg;
                }
            };

    @Before
    public void setUp() throws Exception {
        // The handler is registered before the provider so the flight requests made by later calls
        // have a server to answer them.
        StandInServer.start().register(FlightHandler.HOST, FlightHandler.PATH, new FlightHandler());
        context = CalendarData.registerProvider();
        mine = CalendarData.calendar(true);
    }

    @After
    public void tearDown() {
        CalendarData.closeProvider();
    }

    /**
     * Inserts a TYPE_FLIGHT event for tomorrow 10:00 to 13:00 with a travel_info row naming the
     * flight and both cities, then loads it back through loadNextTripEvent so the event has the
     * form adjustFlightEvent gets in use.
     */
    private FlightEvent flight(String flightNum) {
        long id = CalendarData.event(mine, "Flight", day(1, 10), day(1, 13), false, HasEP.TYPE_FLIGHT);
        ep(id, "travel_info", "{\"travel_type\":1,\"flight_num\":\"" + flightNum + "\",\"dep_date\":\"2030-05-01\","
                + "\"dep_city\":\"Wuhan\",\"arr_city\":\"Xi'an\"}");
        return (FlightEvent) CalendarAPI.loadNextTripEvent(context);
    }

    @Test
    public void flightIsFilledFromTheServiceAndItsInfoStored() throws Exception {
        FlightEvent event = flight("EX205");

        CalendarAPI.adjustFlightEvent(context, event, get, listener);
        // Calling twice on the same event still leaves exactly one flight_info row, as the size
        // check below shows.
        CalendarAPI.adjustFlightEvent(context, event, get, listener);

        assertNull(error);
        assertSame(event, answered);
        // the second leg of EX205 is the one from Wuhan to Xi'an
        assertEquals("WUH", event.depAirport);
        assertEquals("10:40:00", event.depTime);
        assertEquals("T5", event.arrTerminal);
        assertEquals(1, EPUtils.getEPJson(context, new String[]{"flight_info"}).size());
        // The stored flight_info value carries the arrival airport XIY from the service's answer.
        assertTrue(EPUtils.getEPJson(context, event.id, "flight_info").getString("value").contains("XIY"));
    }

    @Test
    public void aFailedRequestReachesTheListenerAsAnError() throws Exception {
        // This later registration is the one that answers, as the 503 error below shows.
        StandInServer.start().register(FlightHandler.HOST, FlightHandler.PATH,
                exchange -> StandInServer.sendJson(exchange, 503, "{}"));

        CalendarAPI.adjustFlightEvent(context, flight("EX205"), get, listener);
        assertEquals("HTTP 503", error);
        assertNull(answered);
    }

    @Test
    public void unknownFlightsAndOtherEventsAreErrors() {
        // For EX999 the answer holds no flights, which is reported as an error and not as a
        // response.
        CalendarAPI.adjustFlightEvent(context, flight("EX999"), get, listener);
        assertEquals("flightArray is empty", error);

        // A plain BaseEvent is rejected with "invalid flight event!" and answered stays null.
        CalendarAPI.adjustFlightEvent(context, new BaseEvent(), get, listener);
        assertEquals("invalid flight event!", error);
        assertNull(answered);
    }
}
