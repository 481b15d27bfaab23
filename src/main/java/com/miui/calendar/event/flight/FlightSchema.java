package com.miui.calendar.event.flight;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One flight as the flight service gives it (read with Gson, so the field names are the keys).
 * The plan dates are "date time", e.g. "2024-05-01 08:30:00".
 */
public class FlightSchema {
    public String FlightNo;
    public String FlightCompany;
    public String FlightDeptimePlanDate;
    public String FlightDep;
    public String FlightDepAirport;
    public String FlightHTerminal;
    public String FlightArrtimePlanDate;
    public String FlightArr;
    public String FlightArrAirport;
    public String FlightTerminal;

    /**
     * A flight number can stand for several legs on one day. The flight that matches most of the
     * given cities and airports is chosen; on a tie, or with nothing matching, the first one.
     */
    public static JSONObject getCorrectFlight(JSONArray flightArray, String depCity, String arrCity,
                                              String depAirport, String arrAirport) throws JSONException {
        JSONObject correctFlight = null;
        int bestScore = -1;
        for (int i = 0; i < flightArray.length(); i++) {
            JSONObject flight = flightArray.getJSONObject(i);
            int score = matches(depCity, flight.optString("FlightDep"))
                    + matches(arrCity, flight.optString("FlightArr"))
                    + matches(depAirport, flight.optString("FlightDepAirport"))
                    + matches(arrAirport, flight.optString("FlightArrAirport"));
            if (score > bestScore) {
                bestScore = score;
                correctFlight = flight;
            }
        }
        return correctFlight;
    }

    private static int matches(String wanted, String given) {
        return !TextUtils.isEmpty(wanted) && wanted.equals(given) ? 1 : 0;
    }

    /**
     * A flight number and both plan dates in "date time" form.
     */
    public boolean isFlightSchemaValid() {
        return !TextUtils.isEmpty(FlightNo) && isDateTime(FlightDeptimePlanDate) && isDateTime(FlightArrtimePlanDate);
    }

    private static boolean isDateTime(String planDate) {
        return planDate != null && planDate.trim().split(" ").length == 2;
    }

    /**
     * Brings the plan times to "HH:mm:ss" (a time without seconds gets ":00").
     */
    public void adjustFlightSchema(Context context) {
        FlightDeptimePlanDate = adjustPlanDate(FlightDeptimePlanDate);
        FlightArrtimePlanDate = adjustPlanDate(FlightArrtimePlanDate);
    }

    private static String adjustPlanDate(String planDate) {
        if (!isDateTime(planDate)) {
            return planDate;
        }
        String[] dateTime = planDate.trim().split(" ");
        if (dateTime[1].length() == 5) {
            dateTime[1] = dateTime[1] + ":00";
        }
        return dateTime[0] + " " + dateTime[1];
    }
}
