/*
 * Loads native ads through NativeAdLoader from the ad server, then checks impression and click
 * reports, the landing page opening, and that a dislike blocks the position. The shared listener
 * maps each callback to a label in calls: onLoadStart gives "loaded", onLoadMore "loaded n",
 * onAdLoaded "impression", onAdError "disliked" and onAdRemoved "clicked". load waits until the
 * expected label appears.
 */
package com.xiaomi.miglobaladsdk.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.launcher.DrawerHost;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.miglobaladsdk.AdHost;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private final List<String> calls = new ArrayList<>();
    private Application app;

    private final NativeAdLoader.ExtendedLoadListener listener = new NativeAdLoader.ExtendedLoadListener() {
        @Override
        public void onLoadMore(int count) {
            calls.add("loaded " + count);
        }

        @Override
        public void onLoadStart() {
            calls.add("loaded");
        }

        @Override
        public void onLoadFailed(int code) {
            calls.add("failed " + code);
        }

        @Override
        public void onAdLoaded(INativeAd ad) {
            calls.add("impression " + ad.getTitle());
        }

        @Override
        public void onAdError(INativeAd ad, int code) {
            calls.add("disliked " + code);
        }

        @Override
        public void onAdRemoved(INativeAd ad) {
            calls.add("clicked " + ad.getTitle());
        }
    };

    @Before
    public void setUp() throws Exception {
        // Each test starts the servers and initializes the SDK before it runs.
        app = AdHost.start();
    }

    /**
     * Asks for up to 10 ads and idles until the expected label appears, failing after 20 s.
     */
    private NativeAdLoader load(String positionId, String expected) throws Exception {
        NativeAdLoader loader = new NativeAdLoader(app, positionId);
        loader.setListener(listener);
        LoadConfigBean.Builder builder = new LoadConfigBean.Builder();
        builder.adCount = 10;
        loader.load(builder.build());
        AdHost.idleUntil(() -> calls.contains(expected));
        return loader;
    }

    @Test
    public void adsLoadFromTheAdServerThroughTheColumbusAdapter() throws Exception {
        NativeAdLoader loader = load("1.333.4.5", "loaded 4");

        List<INativeAd> ads = loader.getAds();
        // Ten were asked for, and the server returns four for this position.
        assertEquals(4, ads.size());
        assertEquals("Trail Runner", ads.get(0).getTitle());
        // getAdId gives the network key "mi" here.
        assertEquals("mi", ads.get(0).getAdId());

        // An unknown position fails with code 10001.
        load("9.9.9.9", "failed 10001");
    }

    @Test
    public void aShownAdReportsAnImpressionAndAClickOpensItsLandingPage() throws Exception {
        INativeAd ad = load("1.333.4.5", "loaded 4").getAds().get(0);
        Activity activity = Robolectric.setupActivity(Activity.class);
        View view = new View(activity);
        // A fixed 300x200 size gives the view area on screen; the idle runs its layout before
        // visibility is checked.
        activity.setContentView(view, new FrameLayout.LayoutParams(300, 200));
        shadowOf(activity.getMainLooper()).idle();

        // The impression is counted once the listener hears it and an analytics VIEW event carries
        // passback pb-5001.
        ad.isVisibleIn(view);
        AdHost.idleUntil(() -> calls.contains("impression Trail Runner")
                && Analytics.events.stream().anyMatch(e -> e.contains("VIEW") && e.contains("pb-5001")));
        DrawerHost.tap(activity, view);
        // The tap counts as a click once the listener hears it and an analytics CLICK event
        // carries the same passback.
        AdHost.idleUntil(() -> calls.contains("clicked Trail Runner")
                && Analytics.events.stream().anyMatch(e -> e.contains("CLICK") && e.contains("pb-5001")));

        // The click started an ACTION_VIEW activity for the ad's landing URL.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://apps.example/trailrunner", opened.getDataString());
    }

    @Test
    public void aDislikedAdBlocksItsPositionForTheXoutWindow() throws Exception {
        NativeAdLoader loader = load("1.333.4.5", "loaded 4");
        // Cast to NativeAd2 to reach its adErrorListener.
        NativeAd2 ad = (NativeAd2) loader.getAds().get(0);

        // what the feedback dialog's result does: a reason other than -1 reaches the error listener
        ad.adErrorListener.onError(ad, 3);
        AdHost.idleUntil(() -> calls.contains("disliked 3"));
        // The dislike is stored in a preferences file named after the position, with IsDisliked
        // set to true.
        assertTrue(app.getSharedPreferences("X-out_1.333.4.5", 0).getBoolean("IsDisliked", false));

        // Loading the same position again now fails with 10013 instead of returning ads.
        load("1.333.4.5", "failed 10013");
    }
}
