package com.mi.android.pocolauncher.assistant.cards.apprecommend.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards here reach the manager's mAds only when a load is published.
 */
public final class AdCache {
    List<NativeAdCard> cards = new ArrayList<>();
    com.xiaomi.miglobaladsdk.nativead.api.e adLoader = null;
}
