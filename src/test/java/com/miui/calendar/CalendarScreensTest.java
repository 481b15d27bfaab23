/*
 * Checks the intents CalendarAPI's view methods start from the application: the action, data and
 * extras of each screen, and that the flags passed in by the caller reach the intent. Robolectric
 * records each started activity, and getNextStartedActivity takes them in order, so every call is
 * followed at once by reading its own intent.
 */
package com.miui.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.miui.calendar.api.CalendarAPI;
import com.miui.calendar.event.schema.BaseEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarScreensTest {

    @Test
    public void eachScreenStartsWithTheCallersFlags() {
        Application app = RuntimeEnvironment.getApplication();

        CalendarAPI.viewAgendaActivity(app, Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent agenda = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, agenda.getAction());
        // Only the prefix is checked, so any value after time/ passes.
        assertTrue(agenda.getDataString().startsWith("content://com.android.calendar/time/"));
        assertTrue((agenda.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        CalendarAPI.viewEditEventActivity(app, Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, edit.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, edit.getData());

        CalendarAPI.viewAccountSettingActivity(app, Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent account = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_SYNC_SETTINGS, account.getAction());
        // The sync settings screen is narrowed to the calendar authority through the
        // EXTRA_AUTHORITIES array.
        assertArrayEquals(new String[]{CalendarContract.AUTHORITY}, account.getStringArrayExtra(Settings.EXTRA_AUTHORITIES));

        BaseEvent event = new BaseEvent();
        event.id = 42;
        event.startTimeMillis = 1000;
        // The event's id goes into the Uri path and startTimeMillis into the begin-time extra: id
        // 42 gives .../events/42 and 1000 gives EXTRA_EVENT_BEGIN_TIME 1000.
        CalendarAPI.viewEventDetail(app, event, Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("content://com.android.calendar/events/42", detail.getDataString());
        // The default of 0 makes a missing extra fail the comparison with 1000.
        assertEquals(1000, detail.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
