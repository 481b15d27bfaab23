package com.xiaomi.miglobaladsdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miui.zeus.columbus.ad.MediaView;
import com.miui.zeus.columbus.ad.bannerad.BannerAdError;
import com.miui.zeus.columbus.ad.bannerad.BannerAdListener;
import com.miui.zeus.columbus.ad.bannerad.BannerAdView;
import com.miui.zeus.columbus.ad.nativead.AdListener;
import com.miui.zeus.columbus.ad.nativead.NativeAd;
import com.miui.zeus.columbus.ad.nativead.NativeAdError;
import com.xiaomi.miglobaladsdk.AdHost;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * Fresh for each test method, since JUnit makes a new instance per test.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void theBannerOfTheBestRankedConfigIsKept() throws Exception {
        Application app = AdHost.start();
        // The config has to hold the position before load; otherwise the manager has no items to
        // rank.
        AdHost.awaitConfig("1.333.4.6");
        BannerAdManager banner = new BannerAdManager(app, "1.333.4.6");
        // BannerAdListener2 writes "loaded" from onLoadStart.
        banner.setListener(new BannerAdListener2());
        banner.addAdSize(AdSize.BANNER);

        banner.load();
        AdHost.idleUntil(() -> calls.contains("loaded"));

        // mi_top (ecpm 200, tag 1.333.4.5) ranks before mi (ecpm 50, tag YOUR_AD_TAG_ID)
        assertEquals("Trail Runner", banner.adManager.currentAd.getTitle());
        // Index 0 is the first config item after sorting, the one with the highest ecpm.
        assertEquals(0, banner.adManager.cachedIndex);
    }

    @Test
    public void theColumbusBannerViewShowsItsImage() throws Exception {
        Application app = AdHost.start();
        BannerAdView view = new BannerAdView(app);
        view.setPlaceId("1.333.4.7");
        view.setAdSize(com.miui.zeus.columbus.ad.bannerad.AdSize.BANNER);
        // With the web view disallowed, the banner's first content child is expected to be an
        // ImageView, as checked below.
        view.setWebViewAllowed(false);
        view.setAdEventListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(int width, int height) {
                calls.add("loaded " + width + "x" + height);
            }

            @Override
            public void onAdError(BannerAdError error) {
                calls.add("error " + error.getErrorCode());
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onLoggingImpression() {
            }
        });

        view.loadAd();
        // The listener gets the banner's width and height; AdSize.BANNER is 320 by 50.
        AdHost.idleUntil(() -> calls.contains("loaded 320x50"));

        RelativeLayout content = (RelativeLayout) view.getChildAt(0);
        // A drawable on the first image view means the banner image was fetched and decoded.
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
        // The passback value comes from the ad response for this place.
        assertEquals("pb-7001", view.getAdPassback());
    }

    @Test
    public void theMediaViewShowsTheCoverImageOfANativeAd() throws Exception {
        Application app = AdHost.start();
        NativeAd ad = new NativeAd(app, "1.333.4.5");
        ad.setAdEventListener(new AdListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                calls.add("loaded");
            }

            @Override
            public void onAdError(NativeAdError error) {
                calls.add("error " + error.getErrorCode());
            }

            @Override
            public void onAdClicked(NativeAd nativeAd) {
            }

            @Override
            public void onLoggingImpression(NativeAd nativeAd) {
            }
        });
        ad.loadAd();
        // Waits for the load first, because setNativeAd needs a loaded ad to take the cover image
        // from.
        AdHost.idleUntil(() -> calls.contains("loaded"));
        MediaView mediaView = new MediaView(app);

        mediaView.setNativeAd(ad);
        ImageView cover = (ImageView) mediaView.getChildAt(0);
        // The cover ImageView exists right after setNativeAd, but its drawable arrives later, so
        // this polls.
        AdHost.idleUntil(() -> cover.getDrawable() != null);
    }

    /**
     * Adapts the SDK's own BannerAdListener to calls; only load start and failure codes are
     * recorded.
     */
    private final class BannerAdListener2 implements com.xiaomi.miglobaladsdk.banner.BannerAdListener {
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
        }

        @Override
        public void onAdError(INativeAd ad, int code) {
        }

        @Override
        public void onAdRemoved(INativeAd ad) {
        }
    }
}
