/*
 * Plain holder for one fare breakdown: base and minimum fares, per-distance and per-minute costs,
 * minimums, surcharges and a higher-than-usual flag, with all amounts kept as strings.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class FareBreakup {

    public String type;
    public String base_fare;
    public String minimum_time;
    public String costPer_distance;
    public String minimum_distance;
    public String waiting_cost_perMinute;
    public String minimum_fare;
    public boolean rates_higher_than_usual;
    public String ride_cost_perMinute;
    public List<Object> surcharge = null;

}
