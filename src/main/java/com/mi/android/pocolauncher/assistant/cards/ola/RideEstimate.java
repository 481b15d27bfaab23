/*
 * Holds one ride estimate: a category and its minimum and maximum amounts.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import android.support.annotation.Keep;

@Keep
public class RideEstimate {

    public String category;

    public int amount_max;

    public int amount_min;
}
