/*
 * Holds the fields that parsed event types such as FlightEvent share, and fills them from an Event
 * plus its optional JSON payload. A subclass sets eventType to one of the EventType codes, then
 * calls fillBaseEvent to copy the id and times before reading its own keys.
 */
package com.miui.calendar.event.schema;

import android.text.TextUtils;

import com.miui.calendar.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class BaseEvent {
	private static final String TAG = "CalThd:D:BaseEvent";

	public static final String EVENT_CREATE_TIME =
		"event_create_time";
	public static final String MESSAGE_TIME = "message_time";

	public static class EventType {
		public static final int TYPE_AGENDA = 1;
		public static final int TYPE_BIRTHDAY = 2;
		public static final int TYPE_FLIGHT = 3;
		public static final int TYPE_TRAIN = 4;
		public static final int TYPE_CREDIT = 5;
		public static final int TYPE_MOVIE = 6;
		public static final int TYPE_HOTEL = 7;
		public static final int TYPE_ELECTRICITY_BILL = 8;
		public static final int TYPE_GAS_BILL = 9;
		public static final int TYPE_LOAN = 10;
	}

	public long id;
	public int eventType;
	public long startTimeMillis;
	public long endTimeMillis;
	public long createTimeMillis;

	/**
	 * Copies the id and the start and end millis unconditionally. Creation time comes from
	 * event_create_time, and it falls back to message_time only when that value is absent or zero.
	 * A null jsonObject leaves createTimeMillis untouched.
	 */
	public static void fillBaseEvent(BaseEvent baseEvent, Event event,
		JSONObject jsonObject) {
		baseEvent.id = event.mId;
		baseEvent.startTimeMillis = event.startMillis;
		baseEvent.endTimeMillis = event.endMillis;

		try {
			if (null != jsonObject) {
				baseEvent.createTimeMillis = jsonObject.optLong(EVENT_CREATE_TIME);
				if (baseEvent.createTimeMillis == 0) {
					String messageTime = jsonObject.optString(MESSAGE_TIME);
					if (!TextUtils.isEmpty(messageTime)) {
						// Only the leading yyyy-MM-dd part is read, in the default time zone, so
						// the result is local midnight of that day. parse ignores any text after
						// the date.
						SimpleDateFormat simpleDateFormat =
							new SimpleDateFormat("yyyy-MM-dd");
						baseEvent.createTimeMillis = simpleDateFormat.
							parse(messageTime).getTime();
					}
				}
			}
		} catch (ParseException e) {
			// An unparsable message_time is only logged. createTimeMillis stays 0, and the id and
			// time fields are already set.
			Logger.e(TAG, "fillBaseEvent()", e);
		}

	}

	@Override
	public String toString() {
		return "BaseEvent{" +
			"id=" + id +
			", eventType=" + eventType +
			", startTimeMillis=" + startTimeMillis +
			", endTimeMillis=" + endTimeMillis +
			", createTimeMillis=" + createTimeMillis +
			'}';
	}
}
