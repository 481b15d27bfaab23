package com.miui.zeus.columbus.ad.enity;

import org.json.JSONObject;

/**
 * A parsed server answer; status 0 is success.
 */
public interface IResponseEntity {
    boolean isSuccessful();

    int getStatus();

    String getErrorMessage();

    String serialize();

    JSONObject toJson();
}
