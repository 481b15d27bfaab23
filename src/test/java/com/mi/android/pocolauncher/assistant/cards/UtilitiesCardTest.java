/*
 * Hands the utilities card a JSON list through the remote config key "ms_utilities_config". The
 * card must show one grid cell per entry, in order. A tap on a cell must start an ACTION_VIEW
 * intent for its url_action. A link that no app can open must start nothing, and the tap must not
 * throw.
 */
package com.mi.android.pocolauncher.assistant.cards;

import static com.mi.android.pocolauncher.assistant.AssistDevice.card;
import static com.mi.android.pocolauncher.assistant.AssistDevice.miui;
import static com.mi.android.pocolauncher.assistant.AssistDevice.remoteConfig;
import static com.mi.android.pocolauncher.assistant.AssistDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.utilities.ui.UtilitiesCardView;
import com.miui.home.launcher.DrawerHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesCardTest {

    @After
    public void plainDevice() {
        AssistDevice.plain();
    }

    @Test
    public void theCloudsListIsAGridWhoseItemsOpenTheirLinks() throws Exception {
        miui("IN");
        // Two entries, each with an empty url_icon. The second entry, "Bills", is the one checked
        // and tapped.
        remoteConfig("ms_utilities_config", "[{\"id\":1,\"title\":\"Recharge\",\"desc\":\"Mobile\",\"url_action\":\"https://pay.example/recharge\",\"url_icon\":\"\"},"
                + "{\"id\":2,\"title\":\"Bills\",\"desc\":\"Power\",\"url_action\":\"https://pay.example/bills\",\"url_icon\":\"\"}]");

        // The TabInfo gets id 6 and key "key_utilities" and is expandable, the same way
        // AssistAdapter hands cards their tab.
        UtilitiesCardView card = card(R.layout.ms_card_utilities_view, 6, "key_utilities", R.string.ms_utilities,
                R.drawable.ms_ic_utilities, true);
        RecyclerView grid = card.findViewById(R.id.utilities_recyclerview);
        // The grid fills after the load posts back, so the test waits for two laid-out children
        // rather than reading them at once.
        waitUntil(() -> grid.getChildCount() == 2);
        assertEquals("Bills", ((TextView) grid.getChildAt(1).findViewById(R.id.utilities_app_name)).getText().toString());

        DrawerHost.tap((Activity) card.getContext(), grid.getChildAt(1));
        Intent open = shadowOf((Activity) card.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://pay.example/bills", open.getDataString());
    }

    @Test
    public void anItemWhoseLinkNoAppOpensDoesNotCrashTheTap() throws Exception {
        Application app = miui("IN");
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent nothing resolves, as the "payapp" link here is.
        shadowOf(app).checkActivities(true);
        remoteConfig("ms_utilities_config", "[{\"id\":1,\"title\":\"Recharge\",\"desc\":\"Mobile\",\"url_action\":\"payapp://recharge\",\"url_icon\":\"\"}]");

        UtilitiesCardView card = card(R.layout.ms_card_utilities_view, 6, "key_utilities", R.string.ms_utilities,
                R.drawable.ms_ic_utilities, true);
        RecyclerView grid = card.findViewById(R.id.utilities_recyclerview);
        waitUntil(() -> grid.getChildCount() == 1);

        DrawerHost.tap((Activity) card.getContext(), grid.getChildAt(0));
        // No recorded start, together with the test getting this far, shows the tap caught the
        // failure instead of letting it escape.
        assertNull(shadowOf((Activity) card.getContext()).getNextStartedActivity());
    }
}
