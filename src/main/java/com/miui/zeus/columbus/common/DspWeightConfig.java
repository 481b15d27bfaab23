package com.miui.zeus.columbus.common;

import org.json.JSONObject;

/**
 * Weight of one DSP in the server's ranking of an ad, from {"dsp": name, "weight": n}.
 */
public class DspWeightConfig {
    public final String dsp;
    public final int weight;

    public DspWeightConfig(JSONObject json) {
        dsp = json.optString("dsp");
        weight = json.optInt("weight");
    }
}
