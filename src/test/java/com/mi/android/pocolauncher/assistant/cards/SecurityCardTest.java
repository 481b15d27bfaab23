/*
 * Checks which finding the security card shows. The inputs are the scores in Settings.Secure, a
 * flag in RemoteProvider's prefs, and the "sc_time" stamp in PrefsUtil. Between changes the test
 * binds the card again through CardHost, and each finding's tap must start its own screen.
 */
package com.mi.android.pocolauncher.assistant.cards;

import static com.mi.android.pocolauncher.assistant.AssistDevice.miui;
import static com.mi.android.pocolauncher.assistant.AssistDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.securitycenter.ui.SecurityCenterCardView;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.miui.securitycenter.provider.RemoteProvider;
import com.miui.home.launcher.DrawerHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SecurityCardTest {

    /**
     * The title is checked for null first, so the wait keeps polling instead of throwing while the
     * card has no title view yet.
     */
    private static void shown(SecurityCenterCardView card, String expected) throws Exception {
        waitUntil(() -> card.findViewById(R.id.title) != null
                && expected.equals(((TextView) card.findViewById(R.id.title)).getText().toString()));
    }

    @After
    public void plainDevice() {
        AssistDevice.plain();
    }

    @Test
    public void scoreGarbageAndVirusGiveOneStateThatRotatesEveryTwoDays() throws Exception {
        Application app = miui("IN");
        // the security app's last scan: a low score and 300 MB of junk, no virus
        Settings.Secure.putInt(app.getContentResolver(), "key_score_in_security", 60);
        // 300 × 1024000 = 307,200,000, the figure the comment above calls 300 MB of junk.
        Settings.Secure.putInt(app.getContentResolver(), "key_garbage_danger_in_size", 300 * 1024000);
        // The provider is registered after the settings are written, so its first query already
        // sees them.
        Robolectric.setupContentProvider(RemoteProvider.class, RemoteProvider.AUTHORITY);

        SecurityCenterCardView card = CardHost.bind("key_security_center");
        shown(card, app.getString(R.string.ms_clean_grabage));

        // two days later the card turns to the other finding
        PrefsUtil.putLong("sc_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3));
        // Each bind makes a new activity, list and adapter, so the card loads afresh rather than
        // reusing the earlier view.
        card = CardHost.bind("key_security_center");
        shown(card, app.getString(R.string.ms_optimization));
        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.security_card_container));
        Intent scan = shadowOf(CardHost.activity).getNextStartedActivity();
        assertEquals("com.miui.securityscan.MainActivity", scan.getComponent().getClassName());

        // Once this flag is stored, the virus finding is expected to take the card's place over
        // the two rotating findings.
        app.getSharedPreferences(RemoteProvider.PREFS, Context.MODE_PRIVATE).edit().putInt("key_pay_safety_status", 1).commit();
        card = CardHost.bind("key_security_center");
        shown(card, app.getString(R.string.ms_virus_scan));
        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.security_card_container));
        assertEquals("miui.intent.action.ANTI_VIRUS", shadowOf(CardHost.activity).getNextStartedActivity().getAction());
    }
}
