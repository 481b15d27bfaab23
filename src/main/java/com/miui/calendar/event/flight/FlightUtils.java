package com.miui.calendar.event.flight;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.miui.calendar.api.CalendarAPI;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.FlightEvent;
import com.miui.calendar.util.EPUtils;
import com.miui.calendar.util.Logger;
import com.miui.calendar.util.RequestUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightUtils {
    private static final String TAG = "CalThd:D:FlightUtils";

    public static void adjustFlightEvent(
            Context context,
            BaseEvent event,
            CalendarAPI.RequestFun implFun,
            final CalendarAPI.OnAdjustFlightEventResponseListener listener) {
        // Rejects null and non-FlightEvent input through onError, without calling implFun.
        if (event == null || !(event instanceof FlightEvent)) {
            onError(listener, "invalid flight event!");
            return;
        }

        FlightEvent flightEvent = (FlightEvent) event;
        // Query parameters are the event's departure date and flight number, passed with the base
        // URL to RequestUtils.getSignUrl.
        final HashMap<String, String> params = new HashMap<>();
        params.put("date", flightEvent.depDate);
        params.put("fnum", flightEvent.flightNum);

        // The base address comes from a system property with a built-in default; implFun is
        // invoked directly, so it must be non-null.
        implFun.doRequest(
                RequestUtils.getSignUrl(context,
                        System.getProperty("server.api.service.example", "http://api.service.example") + "/calendar/api/flight", params),
                new ResponseListener(context, listener, flightEvent));
    }

    /**
     * Holds the context, the caller's listener and the event being filled, so the later response
     * updates that exact object.
     */
    static class ResponseListener implements CalendarAPI.ResponseListener {
        private Context mContext;
        private CalendarAPI.OnAdjustFlightEventResponseListener mListener;
        private FlightEvent mFlightEvent;

        public ResponseListener(Context context,
                                CalendarAPI.OnAdjustFlightEventResponseListener listener,
                                FlightEvent flightEvent) {
            mContext = context;
            mListener = listener;
            mFlightEvent = flightEvent;
        }

        @Override
        public void onErrorResponse(String msg) {
            Logger.d(TAG, "ResponseListener:" + msg);
            onError(mListener, msg);
        }

        @Override
        public void onResponse(JSONObject response) {
            // Declared outside the try so the catch can log whichever stage of the payload was
            // reached, or null if reading "data" failed.
            String data = null;
            try {
                data = response.getString("data");
                data = RequestUtils.decryptData(data);
                data = decodeUnicode(data);

                Logger.d(TAG, "onResponse()");

                JSONArray flightArray = new JSONArray(data);
                // An empty array is reported here, so getCorrectFlight is only called with at
                // least one entry.
                if (flightArray.length() == 0) {
                    onError(mListener, "flightArray is empty");
                    return;
                }

                // Chooses among the returned entries by matching the event's departure and arrival
                // city and airport.
                JSONObject flightObject = FlightSchema.getCorrectFlight(flightArray,
                        mFlightEvent.depCity, mFlightEvent.arrCity,
                        mFlightEvent.depAirport, mFlightEvent.arrAirport);

                FlightSchema schema = new Gson().fromJson(flightObject.toString(), FlightSchema.class);
                // Gson may yield null, and an invalid schema is reported with the decoded data
                // included in the message.
                if (schema == null || !schema.isFlightSchemaValid()) {
                    onError(mListener, "invalid response data:" + data);
                    return;
                }

                schema.adjustFlightSchema(mContext);

                // Only events with a non-negative id get the chosen raw flight JSON stored; others
                // are updated in memory only.
                if (mFlightEvent.id >= 0) {
                    saveFlightInfo(mContext, mFlightEvent.id, flightObject.toString());
                }

                // Filling happens after saving, and the listener receives the same mFlightEvent
                // instance the caller passed in, now mutated.
                FlightEvent.fillFlightEvent(mFlightEvent, schema);
                if (mListener != null) {
                    mListener.onResponse(mFlightEvent);
                }
            } catch (Exception e) {
                // Any exception from decryption, JSON parsing, Gson mapping or saving ends here
                // and is reported through onError.
                onError(mListener, "parse error: " + e);
                Logger.e(TAG, "data:" + data, e);
            }
        }
    }

    private static String decodeUnicode(String str) {
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(str);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            // String.replace swaps every copy of that escape at once; the matcher keeps scanning
            // the original text, so later repeats of the same escape just replace nothing.
            str = str.replace(matcher.group(1), ch + "");
        }
        return str;
    }

    private static void onError(CalendarAPI.OnAdjustFlightEventResponseListener listener, String msg) {
        Logger.e(TAG, "onError() " + msg);

        if (listener != null) {
            listener.onError(msg);
        }
    }

    /**
     * Keeps one "flight_info" row per event: with no existing row it inserts, otherwise it updates
     * through the EPUtils URI with eventId appended.
     */
    private static void saveFlightInfo(Context context, long eventId, String value) {
        String oldValue = null;
        JSONObject existJson = EPUtils.getEPJson(context, eventId, "flight_info");
        if (existJson != null) {
            try {
                // If an existing row has no readable "value", the method logs and returns without
                // writing anything.
                oldValue = existJson.getString("value");
            } catch (Exception e) {
                Logger.e(TAG, "saveFlightInfo()", e);
                return;
            }
        }

        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("name", "flight_info");
        values.put("value", value);
        if (oldValue == null) {
            Logger.d(TAG, "saveFlightInfo(): insert");
            context.getContentResolver().insert(EPUtils.URI_EXTENDED_PROPERTIES_WITH_MIUI, values);
        } else {
            Logger.d(TAG, "saveFlightInfo(): update");
            Uri updateUri = Uri.withAppendedPath(EPUtils.URI_EXTENDED_PROPERTIES_WITH_MIUI, String.valueOf(eventId));
            context.getContentResolver().update(updateUri, values, null, null);
        }
    }
}
