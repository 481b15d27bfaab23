package com.miui.zeus.columbus.util;

import com.miui.zeus.columbus.remote.NameValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SignUtils {
    private SignUtils() {
    }

    /**
     * MD5 (hex) of host, path, the params sorted by name in query form, and the app secret, each
     * on its own line. The receiving side recomputes it to check the request.
     */
    public static String sign(String host, String path, List<NameValue> params, String secret) {
        List<NameValue> sorted = new ArrayList<>(params);
        Collections.sort(sorted, new Comparator<NameValue>() {
            @Override
            public int compare(NameValue a, NameValue b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return Md5Utils.md5(host + "\n" + path + "\n" + ParamUtils.toQueryString(sorted) + "\n" + secret);
    }
}
