/*
 * Exercises AdvertiseManager against the ad host set up by AdHost: loading the search page's icon
 * ads, recording an ad's impression, and showing a big banner in a container. Success is judged
 * from Analytics.events, which setUp clears after AdHost.start() so that each test sees only its
 * own events. Loads and reports arrive asynchronously, so each step waits with AdHost.idleUntil.
 */
package com.mi.globallauncher.advertise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.mi.globallauncher.advertise.gamelist.NativeAdHolder;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.miglobaladsdk.AdHost;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdGlueTest {
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = AdHost.start();
        Analytics.events.clear();
        AdvertiseManager.INSTANCE.initAdvertiseSDK(app);
    }

    /**
     * True when any recorded event string contains both the event name and the passback text, for
     * example "VIEW" and "pb-5001".
     */
    private static boolean reported(String event, String passback) {
        return Analytics.events.stream().anyMatch(e -> e.contains(event) && e.contains(passback));
    }

    @Test
    public void theSearchPageIconAdsLoadAndAHeldAdRecordsItsImpression() throws Exception {
        // Only onLoadMore and onLoadFailed record anything, so the first entry in calls tells how
        // the load ended; 10 ads are asked for.
        AdvertiseManager.INSTANCE.requestIconAdList(AdvertiseManager.RECOMMEND_TAG_ID_SEARCH,
                new NativeAdLoader.ExtendedLoadListener() {
                    @Override
                    public void onLoadMore(int count) {
                        calls.add("loaded " + count);
                    }

                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onLoadFailed(int code) {
                        calls.add("failed " + code);
                    }

                    @Override
                    public void onAdLoaded(INativeAd ad) {
                    }

                    @Override
                    public void onAdError(INativeAd ad, int code) {
                    }

                    @Override
                    public void onAdRemoved(INativeAd ad) {
                    }
                }, 10);
        AdHost.idleUntil(() -> !calls.isEmpty());
        // Four ads arrive although 10 were asked for.
        assertEquals("loaded 4", calls.get(0));

        List<INativeAd> ads = AdvertiseManager.INSTANCE.getNativeAdList(AdvertiseManager.RECOMMEND_TAG_ID_SEARCH);
        // The first loaded ad is wrapped in a NativeAdHolder, and its impression must show up as a
        // VIEW event carrying the placement id.
        new NativeAdHolder(ads.get(0)).recordImpression();
        AdHost.idleUntil(() -> reported("VIEW", "placementid=1.333.4.5"));
    }

    @Test
    public void theBigBannerIsShownInItsContainer() throws Exception {
        // The container gets 320 by 250 layout params, and the looper is idled so the view is
        // attached and laid out before the banner request.
        AdHost.awaitConfig("1.333.4.6");
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container, new FrameLayout.LayoutParams(320, 250));
        shadowOf(activity.getMainLooper()).idle();

        AdvertiseManager.INSTANCE.requestAndShowBigBannerAd("1.333.4.6", container);
        AdHost.idleUntil(() -> reported("VIEW", "pb-5001"));
    }
}
