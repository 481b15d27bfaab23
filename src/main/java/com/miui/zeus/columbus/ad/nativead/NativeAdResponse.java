/*
 * The constructor parses the whole answer and is reached only through deserialize. It keeps the
 * parsed JSONObject for serialize and toJson. Status 0 fills the ad list from adInfos; any other
 * status stores and logs the message; a parse error forces status -1. The getters only read these
 * results.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.text.TextUtils;

import com.miui.zeus.columbus.ad.enity.IResponseEntity;
import com.miui.zeus.columbus.ad.enity.NativeAdInfo;
import com.miui.zeus.columbus.util.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server's answer to a native ad request: {status, message, adInfos: [...]}. Status 0 is
 * success; text that is not JSON, or an ad list that fails to parse, leaves status -1.
 */
public class NativeAdResponse implements IResponseEntity {
    /**
     * Starts as an immutable empty list and is replaced only on status 0, so getAdData never
     * returns null. If an entry fails to parse, status drops to -1, but the entries added before
     * it stay.
     */
    private List<NativeAdInfo> adInfos = Collections.emptyList();
    private JSONObject json;
    private String errorMessage;
    private int status = -1;

    private NativeAdResponse(String response) {
        try {
            json = new JSONObject(response);
            // A missing or non-numeric status counts as failure, -1.
            status = json.optInt("status", -1);
            if (status == 0) {
                JSONArray array = json.optJSONArray("adInfos");
                adInfos = new ArrayList<>();
                // Status 0 without an adInfos array is a success with no ads. A non-object entry
                // makes getJSONObject throw, which turns the whole answer into status -1.
                for (int i = 0; array != null && i < array.length(); i++) {
                    adInfos.add(NativeAdInfo.deserialize(array.getJSONObject(i)));
                }
            } else {
                errorMessage = json.optString("message", null);
                Logger2.error("NativeAdResponse", "Fetch ad failure: " + (TextUtils.isEmpty(errorMessage) ? "no error message" : errorMessage));
            }
        } catch (Exception e) {
            // Also reached for text that is not JSON; json then stays null, so serialize and
            // toJson return null.
            status = -1;
            Logger2.error("NativeAdResponse", "NativeAdResponse e : ", e);
        }
    }

    public static NativeAdResponse deserialize(String response) {
        return new NativeAdResponse(response);
    }

    public List<NativeAdInfo> getAdData() {
        return adInfos;
    }

    @Override
    public boolean isSuccessful() {
        return status == 0;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String serialize() {
        return json != null ? json.toString() : null;
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
