/*
 * Decrypts the data string in CBC mode through CryptoUtils2, using a fixed key and an IV built
 * from the time string.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.support.annotation.Keep;

import com.mi.android.pocolauncher.assistant.util.CryptoUtils2;
import com.mi.android.pocolauncher.assistant.util.LogUtil;

@Keep
public class DecryptResponse {

    private String data, time;
    private static final String KEY = "YOUR_16_CHAR_KEY";
    private final String TAG = DecryptResponse.class.getSimpleName();

    public DecryptResponse(String time, String data) {
        this.time = time;
        this.data = data;
    }

    private String getIv() {
        if (time == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(time);
        // Right-pads time with '0' to at least 16 characters, e.g. "1234567890" becomes
        // "1234567890000000"; a longer time is left as it is.
        while (builder.length() < 16) {
            builder.append("0");
        }
        return builder.toString();
    }

    public String parseData() {
        try {
            return CryptoUtils2.decryptCbc(data, KEY, getIv());
        } catch (Exception e) {
            LogUtil.error(TAG, "Error decrypting data");
        }
        return null;
    }
}
