/*
 * Follows the cab card from having no saved places to booking a ride home. setUp registers the
 * products, favourites and authorize handlers, grants fine location and the app's broadcast
 * permission, enables the network location provider, and resets three static fields. The test
 * saves a home place and feeds a location fix until a fare range shows. It then taps the home row
 * twice: with no booking app installed it opens a web booking page, and after the app is installed
 * it opens the app's own link.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.cards.ola.receiver.EstimateNotifier;
import com.mi.android.pocolauncher.assistant.cards.ola.receiver.LocationEstimator;
import com.mi.android.pocolauncher.assistant.constant.AppConstants;
import com.mi.android.pocolauncher.assistant.util.GeoLocator;
import com.miui.home.launcher.DrawerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.OlaHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CabCardTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        OlaHandler api = new OlaHandler();
        StandInServer.start().register(OlaHandler.HOST, OlaHandler.PRODUCTS, api)
                .register(OlaHandler.HOST, OlaHandler.FAVOURITES, api)
                .register(OlaHandler.HOST, OlaHandler.AUTHORIZE, api);
        // AssistDevice.miui returns the application that the following lines grant permissions to,
        // so it must run before the grants.
        app = AssistDevice.miui("IN");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, AppConstants.BROADCAST_PERMISSION);
        // Without an enabled network provider, the fix simulated later could not be delivered from
        // that provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the singletons of an earlier test's card
        reset(EstimateNotifier.class, "instance", null);
        reset(GeoLocator.class, "instance", null);
        // requestInFlight is set back to false so that a request marked as running in an earlier
        // test does not carry over.
        reset(LocationEstimator.class, "requestInFlight", false);
    }

    /**
     * Writes a static field by reflection; the null receiver in set works only for static fields.
     */
    private static void reset(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutPlacesItAsksForThemThenItShowsTheFareHomeFromHereAndBooksTheRide() throws Exception {
        OlaCardView card = CardHost.bind("key_ola_trip");
        // Waits for the home row to be hidden, the state the card shows while no places are saved.
        CardHost.idleUntil(() -> card.findViewById(R.id.card_end_home).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.add_home_company).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.enter_address).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.other_target).getVisibility());

        // home saved in the settings
        CabPreference.saveHomeAddressLat(app, "12.9756");
        CabPreference.saveHomeAddressLng(app, "77.6050");
        CabPreference.saveAddressHome(app, "12 MG Road, Bengaluru");
        // The card picks up the saved preferences without a rebind and shows the home row with the
        // saved address, while the company row stays hidden because no company place is saved.
        CardHost.idleUntil(() -> card.findViewById(R.id.card_end_home).getVisibility() == View.VISIBLE);
        assertEquals("12 MG Road, Bengaluru", text(card, R.id.target_home));
        assertEquals(View.GONE, card.findViewById(R.id.add_home_company).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.card_end_company).getVisibility());

        // a fix from the network provider
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.9352);
        here.setLongitude(77.6245);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix is simulated again on every poll in case the card registers its listener after
        // the first attempts. The loop stops once the home price starts with the currency sign.
        CardHost.idleUntil(() -> {
            shadowOf(locations).simulateLocation(here);
            return text(card, R.id.price_home).startsWith("\u20b9");
        });
        // The whole text must be the sign followed by two integers joined by a hyphen, a fare
        // range such as 120-150. The text is also the assertion message, so a failure shows it.
        assertTrue(text(card, R.id.price_home), text(card, R.id.price_home).matches("\u20b9\\d+-\\d+"));

        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.card_end_home));
        // With no booking app installed, the tap opens a web booking url that carries the saved
        // home latitude as drop_lat and the category micro, since none was picked in this test.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertTrue(web.getDataString(), web.getDataString().startsWith("https://book.olacabs.com/?"));
        assertTrue(web.getDataString(), web.getDataString().contains("drop_lat=12.9756"));
        assertTrue(web.getDataString(), web.getDataString().contains("category=micro"));

        // After CardHost.install registers the app's package and activity, the same tap uses the
        // app's own link scheme instead.
        CardHost.install("com.olacabs.customer", "com.olacabs.customer.MainActivity");
        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.card_end_home));
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("olacabs://app/launch?"));
    }
}
