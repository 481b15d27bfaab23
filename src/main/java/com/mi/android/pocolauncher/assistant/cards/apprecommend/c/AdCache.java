/*
 * Holds the native ad loader, created once and then reused, together with the cards built from its
 * most recent load.
 */
package com.mi.android.pocolauncher.assistant.cards.apprecommend.c;

import com.xiaomi.miglobaladsdk.nativead.api.NativeAdLoader;

import java.util.ArrayList;
import java.util.List;

public final class AdCache {
    List<NativeAdCard> cards = new ArrayList<>();
    NativeAdLoader adLoader = null;
}
