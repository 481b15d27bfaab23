package com.miui.calendar.event.schema;

import org.json.JSONObject;

/**
 * A train event: the calendar event whose extended property travel_info holds jsonObject.
 */
public class TrainEvent extends BaseEvent {

	public static TrainEvent parseTrainEvent(Event event, JSONObject jsonObject) {
		TrainEvent trainEvent = new TrainEvent();
		trainEvent.eventType = EventType.TYPE_TRAIN;
		fillBaseEvent(trainEvent, event, jsonObject);
		return trainEvent;
	}
}
