/*
 * Checks the app recommend card against the ads AdHost serves. The card must list the loaded apps
 * and then a "More apps" tile. An ad's tap must open its landing page, the tile must open the
 * remote config's deep link, and each ad must show its icon. Each test clears
 * AppRecommendManager's and AppRecommendConfig's singletons and installs the app store first.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.c.AppRecommendManager;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.e.AppRecommendConfig;
import com.mi.android.pocolauncher.assistant.cards.apprecommend.ui.AppRecommendCardView;
import com.xiaomi.miglobaladsdk.AdHost;
import com.miui.home.launcher.DrawerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRecommendCardTest {
    /**
     * Only visible children are counted, so cells the row keeps hidden do not appear. Names keep
     * the row's order, which the first test compares exactly.
     */
    private static List<String> names(ViewGroup row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View item = row.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE) {
                names.add(((TextView) item.findViewById(R.id.item_name)).getText().toString());
            }
        }
        return names;
    }

    @Test
    public void theCardShowsTheLoadedAppsAndMoreAndTheirTapsOpenThem() throws Exception {
        // AdHost is started before any card code runs.
        AdHost.start();
        // as in a new process: the card's singletons keep the context and ad loader they are first made with
        ReflectionHelpers.setStaticField(AppRecommendManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(AppRecommendConfig.class, "instance", null);
        // a phone with the maker's ROM in India with the app store, and the cloud's link of the "more" tile
        Application app = AssistDevice.miui("IN");
        CardHost.install("com.xiaomi.mipicks", "com.xiaomi.market.ui.MarketTabActivity");
        AssistDevice.remoteConfig("app_recommend_more_deep_link", "mimarket://home");

        // bind keeps only CardManager entries whose title equals this key. The card's first list
        // child is the row read below.
        AppRecommendCardView card = CardHost.bind("key_app_recomment");
        ViewGroup row = (ViewGroup) ((ViewGroup) card.findViewById(R.id.card_app_recommend_list)).getChildAt(0);
        // idleUntil gives up with "timed out" after 20 s of real time if the row never shows
        // exactly these three names in this order.
        CardHost.idleUntil(() -> names(row).equals(Arrays.asList("Word Garden", "Sky Weather", "More apps")));

        // the ad's view is registered with the ad SDK, which opens its landing page
        DrawerHost.tap(CardHost.activity, row.getChildAt(0));
        // A one-element array lets the lambda hand the started intent out of the wait.
        Intent[] opened = new Intent[1];
        // Here the start is read from the application and not the activity, and it is awaited
        // because the ad SDK's handling of the tap need not finish at once.
        CardHost.idleUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("https://apps.example/wordgarden", opened[0].getDataString());

        // The third visible cell is the "More apps" tile. Its link is the value put under
        // "app_recommend_more_deep_link".
        DrawerHost.tap(CardHost.activity, row.getChildAt(2));
        assertEquals("mimarket://home", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachLoadedAppShowsItsIconNotItsCoverBanner() throws Exception {
        AdHost.start();
        // as in a new process
        ReflectionHelpers.setStaticField(AppRecommendManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(AppRecommendConfig.class, "instance", null);
        AssistDevice.miui("IN");
        CardHost.install("com.xiaomi.mipicks", "com.xiaomi.market.ui.MarketTabActivity");

        AppRecommendCardView card = CardHost.bind("key_app_recomment");
        ViewGroup row = (ViewGroup) ((ViewGroup) card.findViewById(R.id.card_app_recommend_list)).getChildAt(0);
        // Waiting for just the first ad's name is enough, since only its icon is checked.
        CardHost.idleUntil(() -> names(row).contains("Word Garden"));

        // the ad's icon (ad-icon.png, 96 x 96), not its cover (ad-banner.png, 320 x 50)
        ImageView icon = row.getChildAt(0).findViewById(R.id.item_icon);
        // A width of 96 matches the icon, while the cover would give 320.
        assertEquals(96, icon.getDrawable().getIntrinsicWidth());
    }
}
