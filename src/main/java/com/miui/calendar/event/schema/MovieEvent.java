package com.miui.calendar.event.schema;

import org.json.JSONObject;

/**
 * A movie event: the calendar event whose extended property movie_info holds jsonObject.
 */
public class MovieEvent extends BaseEvent {

	public static MovieEvent parseMovieEvent(Event event, JSONObject jsonObject) {
		MovieEvent movieEvent = new MovieEvent();
		movieEvent.eventType = EventType.TYPE_MOVIE;
		fillBaseEvent(movieEvent, event, jsonObject);
		return movieEvent;
	}
}
