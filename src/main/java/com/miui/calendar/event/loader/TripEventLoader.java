/*
 * Finds calendar instances in a day window that carry trip-related extended properties and turns
 * them into typed flight, train, hotel or movie BaseEvent objects. Each public loader gets Events
 * from EventLoader.load and hands each one to parseTripEvent, which picks a parser from the HasEP
 * event type. Each parser uses the extended-property JSON passed in, or looks it up for that
 * event, then parses the string under "value" as nested JSON and passes it to the schema class's
 * factory. Parse failures are logged and yield null, and the loaders drop null results.
 */
package com.miui.calendar.event.loader;

import android.content.Context;
import android.text.TextUtils;

import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.Event;
import com.miui.calendar.event.schema.FlightEvent;
import com.miui.calendar.event.schema.HotelEvent;
import com.miui.calendar.event.schema.MovieEvent;
import com.miui.calendar.event.schema.TrainEvent;
import com.miui.calendar.util.EPUtils;
import com.miui.calendar.util.Logger;
import com.miui.calendar.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TripEventLoader {
    private static final String TAG = "CalThd:D:TripEventLoader";
    private static final String TRAVEL_TYPE = "travel_type";
    /**
     * These names are fetched in one bulk call by loadTripEventBookedToday, and the parsers use
     * the same names one at a time when no JSON is supplied.
     */
    private static final String[] TRIP_EVENT_EP_NAMES = {"travel_info", "movie_info", "hotel_info"};

    /**
     * The window starts at today's Julian day. The list is in ascending begin order, and the first
     * parsed trip whose own startTimeMillis is still in the future is returned, so trips that
     * already started today are skipped.
     */
    public static BaseEvent loadNextTripEvent(Context context, int dayToLook) {
        int startDay = TimeUtils.getJulianDay(Calendar.getInstance());
        List<Event> list = EventLoader.load(context, startDay, dayToLook);
        if (list == null || list.size() == 0) return null;

        BaseEvent tripEvent;
        for (Event event : list) {
            tripEvent = parseTripEvent(context, event, null);
            if (tripEvent != null && tripEvent.startTimeMillis > System.currentTimeMillis()) {
                return tripEvent;
            }
        }

        return null;
    }

    /**
     * Returns null when no instances are loaded, but returns an empty list when instances exist
     * and none parse as trips.
     */
    public static List<BaseEvent> loadTripEvent(Context context, Calendar from, int dayToLook) {
        int startDay = TimeUtils.getJulianDay(from);
        List<Event> list = EventLoader.load(context, startDay, dayToLook);
        if (list == null || list.size() == 0) return null;

        List<BaseEvent> tripEventList = new ArrayList<>();
        BaseEvent tmpEvent;
        for (Event event : list) {
            tmpEvent = parseTripEvent(context, event, null);
            if (tmpEvent != null) {
                tripEventList.add(tmpEvent);
            }
        }

        return tripEventList;
    }

    /**
     *  Query BaseEvent booked today
     * @param context Context passed in from external
     * @param dayToLook Number of days to look for
     */
    public static List<BaseEvent> loadTripEventBookedToday(Context context, int dayToLook) {
        int startDay = TimeUtils.getJulianDay(Calendar.getInstance());
        List<Event> eventList = EventLoader.load(context, startDay, dayToLook);
        if (eventList == null || eventList.size() == 0) return null;
        // Instances of a recurring event share mId, so the last one in sort order replaces earlier
        // ones in the map.
        Map<Long, Event> eventMap = new HashMap<>();
        for (Event event : eventList) {
            eventMap.put(event.mId, event);
        }

        // Fetching every stored record with these names at once, then passing each one to the
        // parser, avoids a separate lookup for each event.
        List<JSONObject> epJsonList = EPUtils.getEPJson(context, TRIP_EVENT_EP_NAMES);
        if (epJsonList == null || epJsonList.size() == 0) return null;

        List<BaseEvent> tripEventList = new ArrayList<>();
        Event event;
        for (JSONObject json : epJsonList) {
            // optLong returns 0 when the key is missing, so such a record matches only an event
            // whose id is 0.
            long eventId = json.optLong("event_id");
            if (eventMap.containsKey(eventId)) {
                event = eventMap.get(eventId);
                BaseEvent baseEvent = parseTripEvent(context, event, json);

                // A createTimeMillis of 0 is treated as unknown and skipped; otherwise the trip is
                // kept only if it was created on the current day.
                if (baseEvent != null && baseEvent.createTimeMillis != 0 && TimeUtils.isToday(baseEvent.createTimeMillis)) {
                    tripEventList.add(baseEvent);
                }
            }
        }

        return tripEventList;
    }

    /**
     * When json is null, the hotel record is looked up for this event. getString throws if "value"
     * is missing, and that exception is caught and turned into null like any other parse error.
     */
    private static BaseEvent parseHotelEvent(Context context, Event event, JSONObject json) {
        if (json == null) {
            json = EPUtils.getEPJson(context, event.mId, "hotel_info");
        }
        if (json == null) {
            Logger.w(TAG, "parseHotelEvent() epJson is null");
            return null;
        }

        try {
            String hotelInfoStr = json.getString("value");
            if (TextUtils.isEmpty(hotelInfoStr)) {
                Logger.w(TAG, "parseHotelEvent(): hotelInfoStr is empty");
                return null;
            }

            JSONObject hotelInfoJson = new JSONObject(hotelInfoStr);

            return HotelEvent.parseHotelEvent(event, hotelInfoJson);
        } catch (Exception e) {
            Logger.e(TAG, "parseHotelEvent()", e);
            return null;
        }
    }

    /**
     * Follows the same lookup, unwrap and parse steps as parseHotelEvent, using the movie_info
     * record.
     */
    private static BaseEvent parseMovieEvent(Context context, Event event, JSONObject json) {
        if (json == null) {
            json = EPUtils.getEPJson(context, event.mId, "movie_info");
        }
        if (json == null) {
            Logger.w(TAG, "parseMovieEvent() epJson is null");
            return null;
        }

        try {
            String movieInfoStr = json.getString("value");
            if (TextUtils.isEmpty(movieInfoStr)) {
                Logger.w(TAG, "parseMovieEvent(): movieInfoStr is empty");
                return null;
            }

            JSONObject movieInfoJson = new JSONObject(movieInfoStr);

            return MovieEvent.parseMovieEvent(event, movieInfoJson);
        } catch (Exception e) {
            Logger.e(TAG, "parseMovieEvent()", e);
            return null;
        }
    }

    private static BaseEvent parseTravelEvent(Context context, Event event, JSONObject json) {
        if (json == null) {
            json = EPUtils.getEPJson(context, event.mId, "travel_info");
        }
        if (json == null) {
            Logger.w(TAG, "parseTravelEvent() travelEPJson is null");
            return null;
        }

        try {
            String travelInfoStr = json.getString("value");
            if (TextUtils.isEmpty(travelInfoStr)) {
                Logger.w(TAG, "parseTravelEvent(): travelInfoStr is empty");
                return null;
            }
            JSONObject travelInfoJson = new JSONObject(travelInfoStr);

            // optString returns "" for a missing travel_type, which makes parseInt throw; the
            // catch below then returns null. A value of "1" selects FLIGHT_BOOK.
            int travelType = Integer.parseInt(travelInfoJson.optString(TRAVEL_TYPE));
            switch (travelType) {
                // All three flight codes share one parser, which is given the code so it can tell
                // them apart.
                case TravelType.FLIGHT_BOOK:
                case TravelType.FLIGHT_MODIFY:
                case TravelType.FLIGHT_ROUND:
                    return FlightEvent.parseFlightEvent(context, event, travelInfoJson, travelType);

                case TravelType.TRAIN_BOOK:
                    return TrainEvent.parseTrainEvent(event, travelInfoJson);
                default:
                    Logger.w(TAG, "parseTravelEvent(): unknown travel type");
                    break;
            }
        } catch (Exception e) {
            Logger.e(TAG, "parseFlightEvent()", e);
        }
        return null;
    }

    // event types as reported by HasEP.getEventType()
    private static BaseEvent parseTripEvent(Context context,
                                            Event event, JSONObject json) {
        // Only event types 11, 12, 15 and 17 are parsed; any other type returns null, which is how
        // instances that are not trips get filtered out.
        switch (event.mHasEP.getEventType()) {
            case 11:
            case 12:
                return parseTravelEvent(context, event, json);
            case 15:
                return parseHotelEvent(context, event, json);
            case 17:
                return parseMovieEvent(context, event, json);
            default:
                break;
        }

        return null;
    }

    /**
     * Values of the travel_type field inside travel_info; parseTravelEvent sends codes 1–3 to the
     * flight parser and code 4 to the train parser.
     */
    public static class TravelType {
        public static final int FLIGHT_ROUND = 3;
        public static final int FLIGHT_BOOK = 1;
        public static final int FLIGHT_MODIFY = 2;
        public static final int TRAIN_BOOK = 4;
    }
}
