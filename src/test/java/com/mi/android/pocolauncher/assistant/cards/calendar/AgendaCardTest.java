/*
 * Puts a local calendar and its events into CalendarProvider and serves a holiday list that holds
 * today. It then checks the agenda card's rows: open timed events first, then all-day events,
 * holidays and birthdays. It also checks that switching birthdays off in the settings screen hides
 * them, and that a new event arrives without a rebind. Last come the "more" and "add" buttons,
 * including the permission request made when reading is denied.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;
import com.mi.android.pocolauncher.assistant.cards.calendar.ui.AgendaAssistantCardView;
import com.mi.android.pocolauncher.assistant.cards.calendar.ui.AgendaBookListView;
import com.mi.android.pocolauncher.assistant.cards.calendar.ui.AgendaSettingActivity;
import com.miui.home.launcher.DrawerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.HolidayHandler;
import standin.StandInServer;

/**
 * In a sandbox of its own (native graphics): CardManager registers the agenda card only when the
 * calendar app is installed as it loads, and in a shared sandbox an earlier test has loaded it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgendaCardTest {
    private Application app;
    private CalendarProvider provider;
    /**
     * The row id of the calendar made in setUp. Every event inserted later belongs to it.
     */
    private long calendarId;

    @Before
    public void setUp() throws Exception {
        // The region is set to IN first, so the holiday entry's "IN" region matches the device.
        app = AssistDevice.miui("IN");
        CardHost.install("com.android.calendar", "com.android.calendar.AllInOneActivity");
        // The provider is kept so that tearDown can shut it down.
        provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "me@example.org");
        calendar.put("account_type", "local");
        calendar.put("calendar_displayName", "Mine");
        calendar.put("visible", 1);
        // insert returns the new row's URI, whose last path segment is the row id.
        calendarId = Long.parseLong(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar)
                .getLastPathSegment());
        // the holiday server's list holds today
        File data = Files.createTempDirectory("holidays").toFile();
        // The entry's date is today's month and day in US-locale "MM-dd" form, so it always falls
        // on the test's own day.
        Files.write(new File(data, "holidays.json").toPath(), ("[{\"id\": 7, \"date\": \""
                + new SimpleDateFormat("MM-dd", Locale.US).format(new java.util.Date())
                + "\", \"regions\": [\"IN\"], \"name\": \"Founders Day\", \"description\": \"Public holiday\", \"icon\": \"\"}]")
                .getBytes(StandardCharsets.UTF_8));
        // The temp directory's path goes in the "stubs.data" property, which tearDown clears
        // again.
        System.setProperty("stubs.data", data.getPath());
        StandInServer.start().register(HolidayHandler.HOST, HolidayHandler.LIST, new HolidayHandler());
    }

    @After
    public void tearDown() {
        // Both the property and the provider are undone so the next test does not find this one's
        // data or open provider.
        System.clearProperty("stubs.data");
        provider.shutdown();
    }

    /**
     * hasEP is stored unchanged as the event's hasExtendedProperties column.
     */
    private void event(String title, long start, long end, boolean allDay, int hasEP) {
        ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("title", title);
        values.put("dtstart", start);
        values.put("dtend", end);
        values.put("allDay", allDay ? 1 : 0);
        values.put("hasExtendedProperties", hasEP);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /**
     * Every child is read, visible or not, in the list's order.
     */
    private static List<String> titles(AgendaBookListView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.agenda_title)).getText().toString());
        }
        return titles;
    }

    private Intent started() throws Exception {
        Intent[] intent = new Intent[1];
        // This polls the application's started activities for up to 20 s and returns the first one
        // that appears.
        CardHost.idleUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    @Test
    public void todaysOpenEventsTimedFirstThenHolidaysAndBirthdaysAndItsActions() throws Exception {
        // Local midnight today bounds the timed events, which are kept inside this day.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long dayStart = day.getTimeInMillis();
        long now = System.currentTimeMillis();
        // All-day events are stored at UTC midnight, so the local year, month and day are set on a
        // cleared UTC calendar.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        long allDay = utc.getTimeInMillis();
        event("Offsite", allDay, allDay + 24 * 3600000L, true, 0);
        // This one ended one second after midnight, so it must not be among the rows.
        event("Over", dayStart, dayStart + 1000, false, 0);
        // The event runs a minute on each side of now, clamped to today. For example, at 00:00:30
        // its start is held at midnight and its end is 00:01:30.
        event("Review", Math.max(dayStart, now - 60000), Math.min(dayStart + 24 * 3600000L - 1, now + 60000), false, 0);
        // Ann is the row that the birthday setting hides later.
        event("Ann", allDay, allDay + 24 * 3600000L, true, 0x40 | 7);

        AgendaAssistantCardView card = CardHost.bind("key_agenda_assistant");
        AgendaBookListView rows = card.findViewById(R.id.listview);
        // The timed Review comes first, then the all-day Offsite, the served holiday and Ann. Over
        // is missing.
        CardHost.idleUntil(() -> titles(rows).equals(List.of("Review", "Offsite", "Founders Day", "Ann")));

        // birthdays switched off in its settings screen
        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.card_setting));
        Intent settings = started();
        assertEquals(AgendaSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings activity is built from the intent the card started, and the birthday row's
        // tap switches that reminder off.
        Activity agenda = Robolectric.buildActivity(AgendaSettingActivity.class, settings).setup().get();
        DrawerHost.tap(agenda, agenda.findViewById(R.id.rl_birthday_remind));
        CardHost.idleUntil(() -> titles(rows).equals(List.of("Review", "Offsite", "Founders Day")));

        // a new event reaches the card through the provider's change broadcast
        event("Call", Math.max(dayStart, now - 30000), Math.min(dayStart + 24 * 3600000L - 1, now + 30000), false, 0);
        CardHost.idleUntil(() -> titles(rows).equals(List.of("Review", "Call", "Offsite", "Founders Day")));

        Thread.sleep(600);
        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.listview_container).findViewById(R.id.more));
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        // without the permission: asked for first, then the event editor
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        Thread.sleep(600);
        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.listview_container).findViewById(R.id.add));
        Intent ask = started();
        assertEquals(RequestPermissionDialogActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // The permission is granted again before the request activity is built, and the card is
        // then expected to go on to the event editor.
        Robolectric.buildActivity(RequestPermissionDialogActivity.class, ask).setup();
        Intent edit = started();
        assertEquals(Intent.ACTION_INSERT, edit.getAction());
        // The editor is an insert on the events URI.
        assertEquals(CalendarContract.Events.CONTENT_URI, edit.getData());
    }
}
