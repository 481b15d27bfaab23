/*
 * Covers the cab settings flow: picking a category, adding home from the account's favourites
 * after logging in, how the favourites list draws its last row, keeping the token from a redirect,
 * and clearing a refused token. Activities are built by hand with Robolectric, and results are
 * passed back with receiveResult, because nothing launches started activities or delivers results
 * on its own. To log in, a test reads the redirect that the authorize handler sends and hands it
 * to the WebView's client as if the page had followed it. The token then lands in CabPreference as
 * a Bearer value.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.AddAddressActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.AuthorizeWebViewActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.CabSettingActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.miui.home.launcher.DrawerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.OlaHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CabSettingsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        OlaHandler api = new OlaHandler();
        StandInServer.start().register(OlaHandler.HOST, OlaHandler.FAVOURITES, api)
                .register(OlaHandler.HOST, OlaHandler.AUTHORIZE, api);
        app = AssistDevice.miui("IN");
    }

    /**
     * Consumes one recorded start per call and checks that it targets the given activity.
     */
    private Intent started(Class<? extends Activity> activity) throws Exception {
        Intent[] intent = new Intent[1];
        CardHost.idleUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    @Test
    public void theCategoryIsKeptAndHomeIsPickedFromTheFavouritesAfterLoggingIn() throws Exception {
        ActivityController<CabSettingActivity> screen = Robolectric.buildActivity(CabSettingActivity.class).setup();
        Activity settings = screen.get();
        ListView categories = settings.findViewById(R.id.trip_type_list);
        CardHost.idleUntil(() -> categories.getChildCount() == 3);
        // The second of the three categories is stored as luxury_sedan.
        DrawerHost.tap(settings, categories.getChildAt(1));
        assertEquals("luxury_sedan", CabPreference.getOlaCabType(app));

        DrawerHost.tap(settings, settings.findViewById(R.id.place_home));
        Intent addHome = started(AddAddressActivity.class);
        assertEquals("option_home", addHome.getStringExtra("option"));
        Activity add = Robolectric.buildActivity(AddAddressActivity.class, addHome).setup().get();
        // Waits for the authorization button, which the screen shows before any login token is
        // saved.
        CardHost.idleUntil(() -> add.findViewById(R.id.authorization_btn) != null);
        DrawerHost.tap(add, add.findViewById(R.id.authorization_btn));
        Intent authorize = started(AuthorizeWebViewActivity.class);

        // the login page's server answers with its redirect, which the page hands to its client
        Activity login = Robolectric.buildActivity(AuthorizeWebViewActivity.class, authorize).setup().get();
        WebView page = login.findViewById(R.id.webview);
        // A Robolectric WebView does no networking, so the loaded authorize url is opened directly
        // with redirects turned off, which leaves the redirect's Location header readable rather
        // than followed.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        // Passing the redirect to shouldOverrideUrlLoading runs the client code that reads the
        // token from it and saves it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        CardHost.idleUntil(() -> CabPreference.getLoginToken(app).startsWith("Bearer "));
        // Saving the token also finishes the login screen.
        assertTrue(login.isFinishing());

        // Hands the login screen's result back to AddAddressActivity under the authorize intent,
        // as the framework would on return, after which the two favourites load.
        shadowOf(add).receiveResult(authorize, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        CardHost.idleUntil(() -> add.findViewById(R.id.favorite_address_list) != null
                && ((ListView) add.findViewById(R.id.favorite_address_list)).getChildCount() == 2);
        ListView favourites = add.findViewById(R.id.favorite_address_list);
        DrawerHost.tap(add, favourites.getChildAt(0));
        // Picking the first favourite saves its coordinates, and the longitude reads back as
        // 77.605 with no trailing zero.
        assertEquals("12.9756", CabPreference.getHomeAddressLat(app));
        assertEquals("77.605", CabPreference.getHomeAddressLng(app));
        assertTrue(add.isFinishing());

        // The settings screen is paused, given the result and resumed, in the order a returning
        // activity goes through, and the home row text is checked after the resume.
        screen.pause();
        shadowOf(settings).receiveResult(addHome, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        screen.resume();
        assertEquals("12 MG Road, Bengaluru", CabPreference.getHomeAddress(app));
        assertEquals("12 MG Road, Bengaluru", ((TextView) settings.findViewById(R.id.place_home)
                .findViewById(R.id.place_setting_symbol)).getText().toString());
    }

    @Test
    public void theLastFavouriteShowsWithoutItsDivider() throws Exception {
        // Logging in first, with no intent, means that the address screen below opens straight on
        // the favourites.
        Activity login = Robolectric.buildActivity(AuthorizeWebViewActivity.class).setup().get();
        WebView page = login.findViewById(R.id.webview);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, connection.getHeaderField("Location"));
        CardHost.idleUntil(() -> CabPreference.getLoginToken(app).startsWith("Bearer "));

        Activity add = Robolectric.buildActivity(AddAddressActivity.class, new Intent(app, AddAddressActivity.class)
                .putExtra("option", "option_school")).setup().get();
        CardHost.idleUntil(() -> add.findViewById(R.id.favorite_address_list) != null
                && ((ListView) add.findViewById(R.id.favorite_address_list)).getChildCount() == 2);
        // The second and last favourite stays visible, but its split_line divider is INVISIBLE, so
        // the divider keeps its space.
        View last = ((ListView) add.findViewById(R.id.favorite_address_list)).getChildAt(1);
        assertEquals(View.VISIBLE, last.getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.split_line).getVisibility());
    }

    @Test
    public void aRedirectWithItsStateFirstKeepsItsToken() throws Exception {
        Activity login = Robolectric.buildActivity(AuthorizeWebViewActivity.class).setup().get();
        WebView page = login.findViewById(R.id.webview);
        // The state parameter of the loaded authorize url is read so that the redirect can echo it
        // back.
        String state = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("state");
        // The fragment puts state before access_token. The stored token still gets the capitalised
        // Bearer prefix even though token_type is lower case, so t0k3n becomes Bearer t0k3n.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://oauth-redirect.example#state=" + state + "&access_token=t0k3n&token_type=bearer");
        assertEquals("Bearer t0k3n", CabPreference.getLoginToken(app));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aRefusedLoginIsClearedAndAskedForAgain() throws Exception {
        // With a token already stored, the address screen is expected to end up starting the login
        // page and to leave the token empty.
        CabPreference.saveLoginToken(app, "Bearer expired");
        Robolectric.buildActivity(AddAddressActivity.class, new Intent(app, AddAddressActivity.class)
                .putExtra("option", "option_school")).setup();
        started(AuthorizeWebViewActivity.class);
        assertEquals("", CabPreference.getLoginToken(app));
    }
}
