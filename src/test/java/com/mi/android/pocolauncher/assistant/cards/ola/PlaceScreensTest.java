/*
 * Drives the two place screens with Robolectric: the list of saved places and the address search.
 * Each test first registers one MapsHandler on the StandInServer for both the autocomplete and
 * geocode paths of its host, then prepares the device for the "IN" region. The activities are
 * built directly instead of being reached through the app. Place words and coordinates go through
 * SecurePrefsUtil with the "key_encrypt_assi" alias, so the assertions read the same values the
 * screens write.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.AddAddressActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.PlaceActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.SearchAddressActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.pocolauncher.assistant.util.SecurePrefsUtil;
import com.miui.home.launcher.DrawerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MapsHandler;
import standin.StandInServer;

/**
 * The two place screens that only an intent opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        MapsHandler maps = new MapsHandler();
        StandInServer.start().register(MapsHandler.HOST, MapsHandler.AUTOCOMPLETE, maps)
                .register(MapsHandler.HOST, MapsHandler.GEOCODE, maps);
        app = AssistDevice.miui("IN");
    }

    /**
     * Reads the symbol text inside one row of the place list; the row is found by its own view id,
     * such as R.id.home or R.id.company_school.
     */
    private static String symbol(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.place_setting_symbol)).getText().toString();
    }

    @Test
    public void placesShowTheirPickWordsAndARowOpensTheAddressPicker() {
        // Stored before the activity is built, so its setup reads the home word. No word is stored
        // for company/school, so that row shows an empty string.
        SecurePrefsUtil.putSecureString(app, "pick_word_home", "Home sweet home", "key_encrypt_assi");
        Activity places = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        assertEquals("Home sweet home", symbol(places, R.id.home));
        assertEquals("", symbol(places, R.id.company_school));

        DrawerHost.tap(places, places.findViewById(R.id.company_school));
        Intent next;
        // Started activities are taken from the queue until one targets AddAddressActivity;
        // intents without a component are skipped too. If the queue runs out first, next is null
        // and the getStringExtra below fails the test.
        while ((next = shadowOf(app).getNextStartedActivity()) != null
                && !AddAddressActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            // the location settings screen asked for first
        }
        assertEquals("option_school", next.getStringExtra("option"));
    }

    @Test
    public void aSearchedPlaceIsPickedWithItsCoordinates() throws Exception {
        // The title and option extras tell the search which place it fills; "option_home" is why
        // the coordinates are checked under the _home keys below.
        Activity search = Robolectric.buildActivity(SearchAddressActivity.class, new Intent(app, SearchAddressActivity.class)
                .putExtra("title", "Home").putExtra("option", "option_home")).setup().get();
        ((EditText) search.findViewById(R.id.search_box)).setText("kora");
        ListView results = search.findViewById(R.id.listview);
        // Autocomplete results arrive asynchronously, so the test idles until "kora" has produced
        // exactly one row.
        CardHost.idleUntil(() -> results.getChildCount() == 1);
        assertEquals("Koramangala", ((TextView) results.getChildAt(0).findViewById(R.id.word)).getText().toString());

        DrawerHost.tap(search, results.getChildAt(0));
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("Koramangala", shadowOf(search).getResultIntent().getStringExtra(CabPreference.KEY_PICKED_WORD));
        // The coordinates are written after the result intent is set, so the test idles until the
        // longitude appears and only then reads the latitude.
        CardHost.idleUntil(() -> "77.6245".equals(SecurePrefsUtil.getSecureString(app, "longitude_home", "", "key_encrypt_assi")));
        assertEquals("12.9352", SecurePrefsUtil.getSecureString(app, "latitude_home", "", "key_encrypt_assi"));
    }
}
