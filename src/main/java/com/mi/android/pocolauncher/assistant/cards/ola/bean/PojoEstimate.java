/*
 * Top-level holder that pairs a list of OlaCategory entries with a list of RideEstimate results;
 * both lists start null.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.bean;

import android.support.annotation.Keep;

import com.mi.android.pocolauncher.assistant.cards.ola.RideEstimate;

import java.util.List;

@Keep
public class PojoEstimate {

    public List<OlaCategory> categories = null;
    public List<RideEstimate> ride_estimate = null;

}
