/*
 * Checks the search card at the top of the assistant screen: its date line, its remote-config
 * banner and its search box. Each test prepares the device, serves the banner image through
 * BannerImageHandler and puts an ms_banner JSON into remote config. It then enters an AssistScreen
 * and waits for card 0, the search card. The banner's device_filter decides what the tests see:
 * "otherphone" lets the banner show, while "robolectric" keeps it hidden. leave() destroys the
 * screen and resets the device after every test.
 */
package com.mi.android.pocolauncher.assistant.cards.searchview;

import static com.mi.android.pocolauncher.assistant.AssistDevice.miui;
import static com.mi.android.pocolauncher.assistant.AssistDevice.remoteConfig;
import static com.mi.android.pocolauncher.assistant.AssistDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.searchview.ui.SearchCardView;
import com.mi.android.pocolauncher.assistant.ui.AssistScreen;
import com.mi.launcher.analytics.AnalyticsTracker;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShadowNullViewsWidgetHost;
import com.xiaomi.analytics.Analytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BannerImageHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowNullViewsWidgetHost.class)
public class SearchCardTest {
    /**
     * Assigned in each test and destroyed in leave().
     */
    private AssistScreen screen;

    @After
    public void leave() {
        screen.destroy();
        AssistDevice.plain();
    }

    /**
     * Builds the banner JSON. The image URL is the server address from the system property
     * "server." plus the host, followed by the handler's path and "search.png". The page url, id
     * and hide_strategy are fixed; only device_filter varies.
     */
    private static String banner(String filter) {
        return "{\"image\":\"" + System.getProperty("server." + BannerImageHandler.HOST) + BannerImageHandler.PATH
                + "search.png\",\"id\":\"b1\",\"url\":\"https://offers.example/today\",\"dpLink\":\"\",\"device_filter\":\""
                + filter + "\",\"hide_strategy\":0}";
    }

    @Test
    public void dateLineBannerAndSearchBox() throws Exception {
        Application app = miui("IN");
        StandInServer.start().register(BannerImageHandler.HOST, BannerImageHandler.PATH, new BannerImageHandler());
        remoteConfig("ms_banner", banner("otherphone"));
        // Analytics is initialised with upload and tracking on, so the search-box tap at the end
        // is recorded in Analytics.events.
        AnalyticsTracker.init(app, "IN", false, true, "user");
        AnalyticsTracker.setUploadEnabled(true);
        AnalyticsTracker.setTrackingEnabled(true);
        screen = new AssistScreen();
        screen.enter();
        // Cards load asynchronously; the wait needs id 0 in the list and also its view bound.
        waitUntil(() -> screen.cards().contains(0) && screen.card(0) != null);
        SearchCardView card = screen.card(0);

        // The date line is expected to use the "MMMM d" pattern for the current time, so the month
        // is spelled out and the day has no leading zero.
        assertEquals(DateFormat.format("MMMM d", System.currentTimeMillis()).toString(),
                ((TextView) card.findViewById(R.id.date_title)).getText().toString());

        // the banner's image comes from its host and shows instead of the date line; a tap opens its
        // page, the close button hides it
        View banner = card.findViewById(R.id.head_icon_container);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        // The image tap must start a view of the banner's url in the browser package; the delete
        // tap then hides the whole container, not just the image.
        DrawerHost.tap(screen.launcher, card.findViewById(R.id.head_icon));
        Intent page = shadowOf(screen.launcher).getNextStartedActivity();
        assertEquals("https://offers.example/today", page.getDataString());
        assertEquals("com.android.browser", page.getPackage());
        DrawerHost.tap(screen.launcher, card.findViewById(R.id.head_icon_delete));
        assertEquals(View.GONE, banner.getVisibility());

        // A tap on the date title starts ACTION_MAIN in the calendar package.
        DrawerHost.tap(screen.launcher, card.findViewById(R.id.date_title));
        Intent calendar = shadowOf(screen.launcher).getNextStartedActivity();
        assertEquals("com.android.calendar", calendar.getPackage());
        assertEquals(Intent.ACTION_MAIN, calendar.getAction());

        DrawerHost.tap(screen.launcher, card.findViewById(R.id.search_box));
        // The search-box tap is checked only through an analytics event whose text contains
        // "SearchView".
        waitUntil(() -> Analytics.events.stream().anyMatch(e -> e.contains("SearchView")));
    }

    @Test
    public void aBannerForOtherDevicesStaysHidden() throws Exception {
        miui("IN");
        StandInServer.start().register(BannerImageHandler.HOST, BannerImageHandler.PATH, new BannerImageHandler());
        remoteConfig("ms_banner", banner("robolectric"));
        screen = new AssistScreen();
        screen.enter();
        waitUntil(() -> screen.cards().contains(0) && screen.card(0) != null);
        SearchCardView card = screen.card(0);
        // The date container turning visible shows the card has made its banner decision. Only
        // after that is the GONE banner a real outcome and not one that has not loaded yet.
        waitUntil(() -> card.findViewById(R.id.date_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.findViewById(R.id.head_icon_container).getVisibility());
    }
}
