/*
 * Drives the cricket card end to end under Robolectric. setUp registers feed handlers on
 * StandInServer for the matches, tournaments and flag hosts, counting each matches request. It
 * clears three static singletons by reflection and marks the assistant screen as shown. Each test
 * binds the card through CardHost, waits with CardHost.idleUntil for its list to fill, and then
 * checks the rows, the polling while a match is live, the reload after a tournament is picked in
 * the settings, and the pages that the card's taps open. The matchRequests counter is the state
 * that the offline and polling tests read.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;
import com.mi.android.pocolauncher.assistant.cards.cricket.data.CricketRefresher;
import com.mi.android.pocolauncher.assistant.cards.cricket.service.CricketCardController;
import com.mi.android.pocolauncher.assistant.cards.cricket.service.CricketTournamentController;
import com.mi.android.pocolauncher.assistant.cards.cricket.ui.CricketSettingActivity;
import com.mi.android.pocolauncher.assistant.cards.cricket.ui.NewCricketCardView;
import com.mi.android.pocolauncher.assistant.ui.WebViewActivity;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.miui.home.launcher.DrawerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CricketHandler;
import standin.StandInServer;

/** On a screen wide enough for the card's three matches side by side. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp")
public class CricketCardTest {
    /**
     * JUnit creates a new test object for each test method, so this count starts at zero in every
     * test and counts only that test's requests to the matches path.
     */
    private final AtomicInteger matchRequests = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // This runs first, so whatever device setup AssistDevice.miui("IN") makes is in place
        // before any handler answers or any card binds.
        AssistDevice.miui("IN");
        CricketHandler feed = new CricketHandler();
        StandInServer.start()
                .register(CricketHandler.HOST, CricketHandler.MATCHES, exchange -> {
                    matchRequests.incrementAndGet();
                    feed.handle(exchange);
                })
                .register(CricketHandler.HOST, CricketHandler.TOURNAMENTS, feed)
                .register(CricketHandler.FLAG_HOST, "/", new CricketHandler.Flags());
        // the singletons of an earlier test's card
        for (Class<?> singleton : new Class<?>[] {CricketCardController.class, CricketRefresher.class,
                CricketTournamentController.class}) {
            // Static fields outlive a single test, so each class's instance field is read by its
            // declared name and set to null, which leaves no object from an earlier test.
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            // setAccessible lets the write go through even if the field is not public, and the
            // null receiver in set works because the field is static.
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // the launcher shows the assistant screen
        AssistHolderController.getInstance().assistantShown = true;
    }

    /**
     * The text of a row's view; "" for a loading row, which has none.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }


    @Test
    public void offlineTheCardSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the device reads as offline before the card binds, so the
        // card's first decision is made without a connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NewCricketCardView card = CardHost.bind("key_cricket_match");
        assertEquals(View.VISIBLE, card.findViewById(R.id.no_network_view).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.cricket_empty_view).getVisibility());
        // A count of zero shows that the card never asked for matches while offline, rather than
        // asking and failing.
        assertEquals(0, matchRequests.get());
    }

    @Test
    public void theCardListsTheMatchesLiveFirstAndPollsWhileOneIsLive() throws Exception {
        NewCricketCardView card = CardHost.bind("key_cricket_match");
        RecyclerView matches = card.findViewById(R.id.cricket_match_list);
        // Waits until three rows are laid out and the first row's first team is the live match,
        // which must come first in the list.
        CardHost.idleUntil(() -> matches.getChildCount() == 3 && "MI".equals(text(matches.getChildAt(0), R.id.tv_t1_name)));
        assertEquals(" Live", text(matches.getChildAt(0), R.id.tv_status));
        // The second row has no score yet and shows the two-underscore placeholder in the first
        // team's score.
        assertEquals("__", text(matches.getChildAt(1), R.id.tv_t1_score));
        assertEquals("Australia won by 6 wickets", text(matches.getChildAt(2), R.id.tv_result));
        // Exactly one fetch so far, so binding and the first layout must not cause a second
        // request.
        assertEquals(1, matchRequests.get());

        // half a minute later (the feed's clock is the wall clock) the live match is asked again
        CricketRefresher.getInstance().lastRequestTime -= 31000;
        // lastRequestTime is moved back 31 s because idleFor advances only the looper's clock and
        // not the wall clock. idleFor then runs the callbacks the card posted for up to 30 s, and
        // a count of 2 shows that one of them fetched again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        CardHost.idleUntil(() -> matchRequests.get() == 2);
    }

    /**
     * Polls for the next started activity and checks that it is WebViewActivity. The one-element
     * array lets the lambda hand back the intent it found, because a lambda cannot assign a local
     * variable.
     */
    private static Intent started() throws Exception {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees a different
        // start, and each tap must be matched by exactly one call.
        CardHost.idleUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    @Test
    public void aTournamentPickedInTheSettingsReloadsTheCardAndItsTapsOpenTheirPages() throws Exception {
        NewCricketCardView card = CardHost.bind("key_cricket_match");
        RecyclerView matches = card.findViewById(R.id.cricket_match_list);
        // Waiting for all three rows first means that the later change to two rows can only come
        // from the reload.
        CardHost.idleUntil(() -> matches.getChildCount() == 3);

        // setup takes the activity through create, start, resume and visible, so the settings
        // screen loads its tournaments as it would on screen.
        ActivityController<CricketSettingActivity> settings = Robolectric.buildActivity(CricketSettingActivity.class).setup();
        RecyclerView tournaments = settings.get().findViewById(R.id.lv_tournament_list);
        CardHost.idleUntil(() -> tournaments.getChildCount() == 3);
        assertEquals("Indian Premier League", text(tournaments.getChildAt(1), R.id.tv_tournament_name));
        DrawerHost.tap(settings.get(), tournaments.getChildAt(1));
        // The card is checked for its reload only after the settings screen is paused, as when a
        // user leaves it.
        settings.pause();
        CardHost.idleUntil(() -> matches.getChildCount() == 2 && "RCB".equals(text(matches.getChildAt(1), R.id.tv_t1_name)));
        // The pick is kept in preferences under key_fav_series with the id ipl.
        assertEquals("ipl", PrefsUtil.getString("key_fav_series", ""));

        // After the reload, the first row opens its match page, the left button opens the
        // schedule, and the right button opens the main page. Each url is passed as the url extra
        // and ends with the same key1 parameter.
        DrawerHost.tap(CardHost.activity, matches.getChildAt(0));
        assertEquals("https://www.sportskeeda.com/cricket/mi-vs-csk?key1=micricket", started().getStringExtra("url"));
        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.btn_left));
        assertEquals("https://www.sportskeeda.com/cricket/schedule?key1=micricket", started().getStringExtra("url"));
        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.btn_right));
        assertEquals("https://m.sportskeeda.com/cricket?key1=micricket", started().getStringExtra("url"));
    }
}
