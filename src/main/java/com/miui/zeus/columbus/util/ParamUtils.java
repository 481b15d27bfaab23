/*
 * Builds the form-encoded query string used for request parameters, including the name-sorted list
 * that SignUtils hashes.
 */
package com.miui.zeus.columbus.util;

import com.miui.zeus.columbus.remote.NameValue;

import java.net.URLEncoder;
import java.util.List;

public final class ParamUtils {
    private ParamUtils() {
    }

    /**
     * UTF-8 form encoding, e.g. [a=1, b="x y"] gives "a=1&b=x+y". Null values are sent empty.
     */
    public static String toQueryString(List<NameValue> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValue param : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = param.getValue() == null ? "" : param.getValue();
                sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (Exception e) {
            Logger2.error("ParamUtils", "toQueryString", e);
        }
        return sb.toString();
    }
}
