/*
 * A plain holder of public fields, each written and read directly. mHasEP gives the event's type,
 * which the loaders use to filter.
 */
package com.miui.calendar.event.schema;

/**
 * One instance row of the calendar provider, as EventLoader reads it.
 */
public class Event {
    public long mId;
    public String mTitle;
    public String mLocation;
    public boolean mAllDay;
    public String organizer;
    public boolean guestsCanModify;
    public long mCalendarId;

    public long startMillis;
    public int startMinute;
    /**
     * The start and end are kept as millis, as minutes of the day and as Julian days.
     */
    public int startJulianDay;
    public long endMillis;
    public int endMinute;
    public int endJulianDay;
    public boolean mHasAlarm;
    public boolean isSolarRepeating;

    public int selfAttendeeStatus;
    public String mAccountName;
    public String mAccountType;
    public String mCalendarDisplayName;
    public String mCustomAppPackage;
    public HasEP mHasEP;
    public String mDescription;
}
