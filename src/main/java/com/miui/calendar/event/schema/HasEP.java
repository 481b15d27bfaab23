/*
 * Wraps one int flag word whose low five bits hold an event type code and whose higher bits are
 * kept as they are. These type codes are numbered separately from BaseEvent.EventType: flight is
 * 11 here but 3 there.
 */
package com.miui.calendar.event.schema;

public class HasEP {
	/**
	 * 0x1f keeps bits 0 to 4, so codes 0 to 31 fit, and every code defined below, up to 17, lies
	 * in that range.
	 */
	public static final int HAS_EP_EVENT_TYPE_MASK = 0x1f;

	public static final int TYPE_LOCAL = 0;
	@Deprecated
	public static final int TYPE_SUBSCRIBE = 1;
	@Deprecated
	public static final int TYPE_TRAVEL = 2;
	public static final int TYPE_CREDIT = 3;
	@Deprecated
	public static final int TYPE_REMOTE_REMINDER = 4;
	@Deprecated
	public static final int TYPE_HOLIDAY = 5;
	public static final int TYPE_THIRD_PARTY_V1 = 6;
	public static final int TYPE_BIRTHDAY = 7;
	public static final int TYPE_ANNIVERSARY = 8;
	public static final int TYPE_COUNTDOWN = 9;
	public static final int TYPE_THIRD_PARTY_V2 = 10;
	public static final int TYPE_FLIGHT = 11;
	public static final int TYPE_TRAIN = 12;
	public static final int TYPE_ELECTRICITY_BILL = 13;
	public static final int TYPE_GAS_BILL = 14;
	public static final int TYPE_HOTEL = 15;
	public static final int TYPE_LOAN = 16;
	public static final int TYPE_MOVIE = 17;

	private int hasExtendedProperties;

	public HasEP(int hasExtendedProperties) {
		this.hasExtendedProperties = hasExtendedProperties;
	}

	public int getEventType() {
		return hasExtendedProperties & HAS_EP_EVENT_TYPE_MASK;
	}

	public int getHasEP() {
		return hasExtendedProperties;
	}

	/**
	 * Replaces only the low five bits. With a flag word of 37 (0b100101), setEventType(11) keeps
	 * 32 and stores 43. A code out of range, such as 33, is truncated to 1.
	 */
	public void setEventType(int eventType) {
		this.hasExtendedProperties = (eventType & HAS_EP_EVENT_TYPE_MASK) |
			(this.hasExtendedProperties & ~HAS_EP_EVENT_TYPE_MASK);
	}

	@Override
	public String toString() {
		return "HasEP{" +
			"hasExtendedProperties=" + hasExtendedProperties +
			'}';
	}
}
