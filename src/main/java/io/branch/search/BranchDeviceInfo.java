package io.branch.search;

import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a request tells the search service of the device: model, Android version, language and country.
 */
public final class BranchDeviceInfo {

    final JSONObject toJson() throws JSONException {
        Locale locale = Locale.getDefault();
        return new JSONObject()
                .put("model", Build.MODEL)
                .put("os_version", Build.VERSION.SDK_INT)
                .put("language", locale.getLanguage())
                .put("country", locale.getCountry());
    }
}
