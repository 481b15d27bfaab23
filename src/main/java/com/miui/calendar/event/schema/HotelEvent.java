package com.miui.calendar.event.schema;

import org.json.JSONObject;

/**
 * A hotel event: the calendar event whose extended property hotel_info holds jsonObject.
 */
public class HotelEvent extends BaseEvent {

	public static HotelEvent parseHotelEvent(Event event, JSONObject jsonObject) {
		HotelEvent hotelEvent = new HotelEvent();
		hotelEvent.eventType = EventType.TYPE_HOTEL;
		fillBaseEvent(hotelEvent, event, jsonObject);
		return hotelEvent;
	}
}
