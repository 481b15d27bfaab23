/*
 * Kinds of MRAID placement, passed to the MraidController constructor.
 */
package com.miui.zeus.columbus.ad.mraid;

public enum PlacementType {
    INLINE,
    INTERSTITIAL
}
