/*
 * Plain holder for one ride category: its id, display name, image, units, distance and eta, plus a
 * list of FareBreakup entries and a CancellationPolicy, with field names kept by @Keep.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class OlaCategory {

    public String currency;
    public String id;
    public String ride_later_enabled;
    public String display_name;
    public List<FareBreakup> fare_breakup = null;
    public String image;
    public String time_unit;
    public String distance_unit;
    public String distance;
    public int eta;
    public CancellationPolicy cancellation_policy;

}
