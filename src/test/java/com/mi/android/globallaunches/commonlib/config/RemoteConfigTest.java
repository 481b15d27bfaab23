/*
 * Checks that RemoteConfig answers from its built-in defaults before any fetch, and that
 * fetchRemoteConfig reports to the listener only while enabled. The singleton is set up with a
 * listener that records each outcome in a list, and the main looper is idled after each fetch so
 * that posted callbacks have run before the list is checked.
 */
package com.mi.android.globallaunches.commonlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void valuesComeFromTheDefaultsAndAFetchEndsInTheListener() {
        // The Firebase app is initialized before init() is called on the RemoteConfig singleton.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        RemoteConfig config = RemoteConfig.mInstance.init().setRemoteConfigListener(new RemoteConfig.RemoteConfigListener() {
            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }
        });
        // These values are read before any fetch, so they must come from the defaults.
        assertTrue(config.getBoolean("color_open"));
        assertEquals(3, config.getLong("show_score_dialog_boost_count"));
        assertEquals("", config.getString("ms_card_status"));

        // With enable(false), the fetch is expected to leave the listener untouched, so the list
        // stays empty even after the looper drains.
        config.enable(false);
        config.fetchRemoteConfig();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());

        // Once enabled, a single fetch must produce exactly one callback, and that callback must
        // be onSuccess.
        config.enable(true);
        config.fetchRemoteConfig();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        assertEquals("success", calls.get(0));
    }
}
