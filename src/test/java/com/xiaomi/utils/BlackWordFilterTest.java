/*
 * Checks that BlackWordFilter, once AdHost.start() has run, blocks an ad whose title contains a
 * blacklisted phrase, records that phrase in lower case in matchedWord, and lets other titles
 * through.
 */
package com.xiaomi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.xiaomi.miglobaladsdk.AdHost;
import com.xiaomi.miglobaladsdk.nativead.api.AbstractNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlackWordFilterTest {
    /**
     * Builds the smallest AbstractNativeAd the filter needs: only title is set, the id is fixed
     * and the ad reports itself as never visible.
     */
    private static AbstractNativeAd ad(String title) {
        AbstractNativeAd ad = new AbstractNativeAd() {
            @Override
            public String getAdId() {
                return "mi";
            }

            @Override
            public boolean isVisibleIn(View view) {
                return false;
            }

            @Override
            public void destroy() {
            }
        };
        ad.title = title;
        return ad;
    }

    @Test
    public void wordsFromTheBlacklistServerBlockAds() throws Exception {
        // the SDK's init fetches the blacklist (checkConfig) into its file
        AdHost.start();
        BlackWordFilter filter = new BlackWordFilter();

        AdHost.idleUntil(() -> filter.isAdBlocked(ad("Pocket Chef: recipes")));
        // The expected match is lower case though the title is capitalised, and the colon right
        // after the phrase does not stop the match.
        assertEquals("pocket chef", filter.matchedWord);
        assertFalse(filter.isAdBlocked(ad("Trail Runner")));
        // brand words match whole words only
        assertFalse(filter.isAdBlocked(ad("Aztec gold")));
    }
}
