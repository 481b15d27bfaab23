/*
 * Takes the health card through three states on a phone with the maker's ROM in region IN. With no
 * health app installed it shows an install prompt whose link opens the app store. Once the app is
 * installed and its steps provider is registered, it offers the setup page. Once a goal is stored
 * and the step sensor has reported, it shows today's figures. After each change the test calls
 * onExit on the card and then waits on the main looper until the view shows the new state.
 */
package com.mi.android.pocolauncher.assistant.cards;

import static com.mi.android.pocolauncher.assistant.AssistDevice.card;
import static com.mi.android.pocolauncher.assistant.AssistDevice.miui;
import static com.mi.android.pocolauncher.assistant.AssistDevice.settle;
import static com.mi.android.pocolauncher.assistant.AssistDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.health.ui.HealthCardView;
import com.mi.health.provider.StepsProvider;
import com.miui.home.launcher.DrawerHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import miui.util.FeatureParser;

@RunWith(RobolectricTestRunner.class)
public class HealthCardTest {

    @After
    public void plainDevice() {
        AssistDevice.plain();
    }

    @Test
    public void installPromptThenSetupThenTodaysSteps() throws Exception {
        Application app = miui("IN");
        // The feature flag is put in before the card is built, so any check made while binding
        // already sees it.
        FeatureParser.FEATURES.put("support_steps_provider", true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A step-detector sensor is added to the shadow sensor manager so that listeners the card
        // registers for that type receive the events sent later.
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors).addSensor(detector);

        HealthCardView card = card(R.layout.ms_card_view_health, 7, "key_health", R.string.ms_card_title_steps,
                R.drawable.ms_ic_title_card_health, true);
        Activity activity = (Activity) card.getContext();
        View install = card.findViewById(R.id.setup_text_for_install);
        // settle idles the main looper for 20 ms and sleeps 5 ms, 20 times, so the load started at
        // bind can finish. The install prompt is expected because no package of the health app
        // exists yet.
        settle();
        assertEquals(View.VISIBLE, install.getVisibility());
        // The tap must start the store's detail link for the health app, aimed at the store's
        // package.
        DrawerHost.tap(activity, card.findViewById(R.id.security_privacy_show));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("mimarket://details/detailmini?id=com.mi.health", market.getDataString());
        assertEquals("com.xiaomi.mipicks", market.getPackage());

        // the health app arrives, not set up yet: the card offers its setup page
        PackageInfo health = new PackageInfo();
        health.packageName = "com.mi.health";
        shadowOf(app.getPackageManager()).installPackage(health);
        // The provider is registered at its authority only after the package is installed, so the
        // card's next load finds both.
        Robolectric.setupContentProvider(StepsProvider.class, StepsProvider.AUTHORITY);
        // waitUntil polls up to 300 rounds and then asserts, so a card that never shows the setup
        // button fails the test instead of hanging.
        card.onExit();
        View setup = card.findViewById(R.id.health_setup_button);
        waitUntil(() -> setup.getVisibility() == View.VISIBLE);
        DrawerHost.tap(activity, setup);
        assertEquals("setup", shadowOf(activity).getNextStartedActivity().getStringExtra("page"));

        // a goal set and 3 steps a second apart
        app.getSharedPreferences(StepsProvider.PREFS, Context.MODE_PRIVATE).edit().putInt("goal", 6000).commit();
        // The timestamps are in nanoseconds: 1, 2 and 3 seconds. Three events give the count "3",
        // and the 2 s from the first event to the last matches the "02 s" time checked below.
        for (long second = 1; second <= 3; second++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(detector).setValues(new float[]{1f}).setTimestamp(second * 1000000000L).build());
        }
        card.onExit();
        TextView steps = card.findViewById(R.id.steps_text_value);
        waitUntil(() -> "3".equals(steps.getText().toString()));
        assertEquals("6000", ((TextView) card.findViewById(R.id.goal_text_value)).getText().toString());
        assertEquals("02 s", ((TextView) card.findViewById(R.id.time_value)).getText().toString());
        assertEquals("2 m", ((TextView) card.findViewById(R.id.distance_value)).getText().toString());
        assertEquals("0 kcal", ((TextView) card.findViewById(R.id.energy_value)).getText().toString());
        // The steps area opens the health app on its "steps" page, as the setup button opened
        // "setup".
        DrawerHost.tap(activity, card.findViewById(R.id.health_steps_view));
        assertEquals("steps", shadowOf(activity).getNextStartedActivity().getStringExtra("page"));
    }
}
