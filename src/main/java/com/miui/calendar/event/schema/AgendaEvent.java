/*
 * Adds the all-day flag, title and location of a calendar event to the fields that BaseEvent
 * fills.
 */
package com.miui.calendar.event.schema;

/**
 * A plain calendar event (agenda or birthday) with what its row shows.
 */
public class AgendaEvent extends BaseEvent {
	public boolean isAllDay;
	public String title;
	public String location;

	/**
	 * The caller picks eventType, so both agenda and birthday rows use this. The base fields are
	 * filled with no JSON.
	 */
	public static AgendaEvent parseAgendaEvent(Event event, int eventType) {
		AgendaEvent agendaEvent = new AgendaEvent();
		agendaEvent.eventType = eventType;
		fillBaseEvent(agendaEvent, event, null);
		agendaEvent.isAllDay = event.mAllDay;
		agendaEvent.title = event.mTitle;
		agendaEvent.location = event.mLocation;
		return agendaEvent;
	}

	@Override
	public String toString() {
		return "AgendaEvent{" +
			"isAllDay=" + isAllDay +
			", title='" + title + '\'' +
			", location='" + location + '\'' +
			"} " + super.toString();
	}
}
