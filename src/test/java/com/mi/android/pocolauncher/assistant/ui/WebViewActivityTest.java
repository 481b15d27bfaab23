/*
 * Opens WebViewActivity with title and url extras, as a caller would, and checks that it loads the
 * url into its web view under that title. When ConnectivityManager reports no active network, it
 * shows a network message instead, and its button starts the system settings.
 */
package com.mi.android.pocolauncher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.miui.home.launcher.DrawerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Builds the intent with the two extras the activity reads and runs it through Robolectric's
     * setup, so it is created, started and resumed before the views are checked.
     */
    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "Fixtures").putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlUnderItsTitle() {
        WebViewActivity activity = open("https://scores.example/fixtures");

        WebView web = activity.findViewById(R.id.webview);
        // The shadow records the last url passed to the web view, so no page is fetched.
        assertEquals("https://scores.example/fixtures", shadowOf(web).getLastLoadedUrl());
        assertEquals("Fixtures", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void offlineItShowsTheNetworkStateAndOpensTheSettings() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the activity treats the device as offline from its first
        // start.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        WebViewActivity activity = open("https://scores.example/fixtures");

        assertEquals(activity.getString(R.string.ms_network_unavaliable),
                ((TextView) activity.findViewById(R.id.text)).getText().toString());
        Button check = activity.findViewById(R.id.button);
        assertEquals(activity.getString(R.string.ms_check_network), check.getText().toString());
        DrawerHost.tap(activity, check);
        // The tap's activity start is recorded by the shadow instead of launched, and its action
        // is the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
