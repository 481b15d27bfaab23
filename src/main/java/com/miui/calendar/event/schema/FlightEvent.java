/*
 * Builds a flight event from a calendar Event, its JSON payload and, when present, a stored
 * flight_info extended property. parseFlightEvent first fills the base fields and the flight
 * fields from the JSON keys. If the extended property holds a non-empty value, it decodes that
 * with Gson into a FlightSchema, and fillFlightEvent overwrites the same fields with the schema
 * values and adds the terminals. Any exception on that path makes the parse return null instead of
 * a partial event.
 */
package com.miui.calendar.event.schema;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.miui.calendar.event.flight.FlightSchema;
import com.miui.calendar.util.EPUtils;
import com.miui.calendar.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FlightEvent extends BaseEvent {
	private static final String TAG = "CalThd:D:FlightEvent";
	public static final String FLIGHT_NUM = "flight_num";
	public static final String FLIGHT_COMPANY = "flight_company";
	public static final String DEP_DATE = "dep_date";
	public static final String DEP_TIME = "dep_time";
	public static final String DEP_CITY = "dep_city";
	public static final String DEP_AIRPORT = "dep_airport";
	public static final String ARR_DATE = "arr_date";
	public static final String ARR_TIME = "arr_time";
	public static final String ARR_CITY = "arr_city";
	public static final String ARR_AIRPORT = "arr_airport";
	/**
	 * Up to three passenger keys, read in this order. Empty values are skipped, so passengers
	 * holds zero to three names in key order.
	 */
	public static final String[] PASSENGERS =
		{ "passenger", "passenger_1", "passenger_2" };
	/**
	 * Used when dep_time is missing or empty, so an event built only from JSON gets midnight as
	 * its departure time.
	 */
	public static final String DEFAULT_TIME = "00:00:00";

	public int flightType;

	public String flightNum;
	public String flightCompany;
	public String depDate;
	public String depTime;
	public String depCity;
	public String depAirport;
	public String depTerminal;
	public String arrDate;
	public String arrTime;
	public String arrCity;
	public String arrAirport;
	public String arrTerminal;
	public List<String> passengers = new ArrayList<>();

	/**
	 * Each plan date string must be a date and a time separated by a space: a value "D T" yields
	 * date D and time T. A value without a space, or a null string, throws; parseFlightEvent
	 * catches that and returns null. Passengers are left as read from JSON.
	 */
	public static FlightEvent fillFlightEvent(FlightEvent flightEvent,
		FlightSchema flightSchema) {
		flightEvent.flightNum = flightSchema.FlightNo;
		flightEvent.flightCompany = flightSchema.FlightCompany;

		flightEvent.depDate = flightSchema.FlightDeptimePlanDate.split(" ")[0];
		flightEvent.depTime = flightSchema.FlightDeptimePlanDate.split(" ")[1];
		flightEvent.depCity = flightSchema.FlightDep;
		flightEvent.depAirport = flightSchema.FlightDepAirport;
		flightEvent.depTerminal = flightSchema.FlightHTerminal;

		flightEvent.arrDate = flightSchema.FlightArrtimePlanDate.split(" ")[0];
		flightEvent.arrTime = flightSchema.FlightArrtimePlanDate.split(" ")[1];
		flightEvent.arrCity = flightSchema.FlightArr;
		flightEvent.arrAirport = flightSchema.FlightArrAirport;
		flightEvent.arrTerminal = flightSchema.FlightTerminal;

		return flightEvent;
	}

	public static FlightEvent parseFlightEvent(Context context, Event event,
		JSONObject jsonObject, int flightType) {
		try {
			FlightEvent flightEvent = new FlightEvent();
			flightEvent.eventType = EventType.TYPE_FLIGHT;
			// Requires a non-null jsonObject. fillBaseEvent tolerates null, but the optString
			// calls below would then throw, and the method would return null.
			fillBaseEvent(flightEvent, event, jsonObject);
			flightEvent.flightType = flightType;

			flightEvent.depDate = jsonObject.optString(DEP_DATE);
			flightEvent.depTime = jsonObject.optString(DEP_TIME);

			if (TextUtils.isEmpty(flightEvent.depTime)) {
				flightEvent.depTime = DEFAULT_TIME;
			}

			flightEvent.flightNum = jsonObject.optString(FLIGHT_NUM);
			flightEvent.flightCompany = jsonObject.optString(FLIGHT_COMPANY);
			flightEvent.depCity = jsonObject.optString(DEP_CITY);
			flightEvent.depAirport = jsonObject.optString(DEP_AIRPORT);
			flightEvent.arrDate = jsonObject.optString(ARR_DATE);
			flightEvent.arrTime = jsonObject.optString(ARR_TIME);
			flightEvent.arrCity = jsonObject.optString(ARR_CITY);
			flightEvent.arrAirport = jsonObject.optString(ARR_AIRPORT);

			for (String passengerKey : PASSENGERS) {
				String passenger = jsonObject.optString(passengerKey);
				if (!TextUtils.isEmpty(passenger)) {
					flightEvent.passengers.add(passenger);
				}
			}

			// The lookup is keyed by the event id. With no stored flight info, the JSON-derived
			// fields are the final result.
			JSONObject flightJson = EPUtils.getEPJson(context, event.mId, "flight_info");
			if (flightJson == null) {
				return flightEvent;
			}

			// getString throws if the value key is absent, which ends in the catch and a null
			// result rather than the JSON-only event.
			String ticketInfoJson = flightJson.getString("value");
			if (TextUtils.isEmpty(ticketInfoJson)) {
				return flightEvent;
			}

			Gson gson = new Gson();
			FlightSchema flightSchema = gson.fromJson(ticketInfoJson, FlightSchema.class);
			// Runs before the copy so that fillFlightEvent reads the adjusted schema values.
			flightSchema.adjustFlightSchema(context);
			fillFlightEvent(flightEvent, flightSchema);

			return flightEvent;
		} catch (Exception e) {
			Logger.e(TAG, "parseFlightEvent()", e);
		}

		return null;
	}

	@Override
	public String toString() {
		return "FlightEvent{" +
			"flightType=" + flightType +
			", flightNum='" + flightNum + '\'' +
			", flightCompany='" + flightCompany + '\'' +
			", depDate='" + depDate + '\'' +
			", depTime='" + depTime + '\'' +
			", depCity='" + depCity + '\'' +
			", depAirport='" + depAirport + '\'' +
			", depTerminal='" + depTerminal + '\'' +
			", arrDate='" + arrDate + '\'' +
			", arrTime='" + arrTime + '\'' +
			", arrCity='" + arrCity + '\'' +
			", arrAirport='" + arrAirport + '\'' +
			", arrTerminal='" + arrTerminal + '\'' +
			", passengers=" + passengers +
			"} " + super.toString();
	}
}
