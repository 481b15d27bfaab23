/*
 * Plain holder for a cancellation charge, its currency, and when it applies.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.bean;

import android.support.annotation.Keep;

@Keep
public class CancellationPolicy {

    public String currency;
    public int cancellation_charge;
    public String time_unit;
    public int cancellation_chargeApplies_afterTime;

}
