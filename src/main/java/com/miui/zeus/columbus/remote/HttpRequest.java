/*
 * Describes one HTTP call: URL, method (GET by default), ordered params and headers, plus the host
 * and path split out of the URL at construction for signing. getFullUrl puts the params into the
 * query string only for GET. For POST, UrlClient sends them as the body instead.
 */
package com.miui.zeus.columbus.remote;

import com.miui.zeus.columbus.util.Logger2;
import com.miui.zeus.columbus.util.ParamUtils;

import java.util.ArrayList;
import java.util.List;

public class HttpRequest {
    private static final String TAG = "HttpRequest";
    private String url;
    private Method method = Method.GET;

    private List<NameValue> params = new ArrayList();
    private List<NameValue> headers = new ArrayList();
    private String host;

    private String path;

    public HttpRequest(String url) {
        this.url = url;
        try {
            int startIndex = url.indexOf("://");
            if (startIndex >= 0) {
                String temp = url.substring(startIndex + 3, url.length());
                int endIndex = temp.indexOf("/");
                host = temp.substring(0, endIndex);
                if (temp.contains("?")) {
                    path = temp.substring(endIndex, temp.indexOf("?"));
                } else {
                    path = temp.substring(endIndex, temp.length());
                }
            }
        } catch (Exception e) {
            Logger2.error(HttpRequest.class.getName(), TAG, e);
        }
    }

    public String getHost() {
        return host;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    /**
     * Changes only the url; host and path keep the values parsed in the constructor.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Duplicate keys are kept as separate entries, in insertion order.
     */
    public void addParam(String key, String value) {
        params.add(new NameValue(key, value));
    }

    public String getPath() {
        return path;
    }


    public void addHeader(String key, String value) {
        headers.add(new NameValue(key, value));
    }

    public String getUrl() {
        return url;
    }

    public Method getMethod() {
        return method;
    }

    /**
     * Returns the live list, so BaseRequest.sign reads the same params it then adds to.
     */
    public List<NameValue> getParams() {
        return params;
    }

    public List<NameValue> getHeaders() {
        return headers;
    }

    public String getFullUrl() {
        String fullUrl = url;
        if (method == Method.GET) {
            String paramStr = ParamUtils.toQueryString(params);

            if (!fullUrl.contains("?")) {
                fullUrl += "?";
            }
            fullUrl += paramStr;
        }
        return fullUrl;
    }

    public enum Method {
        GET,
        POST;
    }

    @Override
    public String toString() {
        // Log form only: params are joined unescaped, whatever the method.
        try {
            String paramStr = "";
            boolean isFirst = true;
            for (NameValue param : params) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    paramStr += "&";
                }
                paramStr += param.getName() + "=" + param.getValue();
            }
            String fullUrl = url;
            if (!fullUrl.contains("?")) {
                fullUrl += "?";
            }
            return fullUrl + paramStr;
        } catch (Exception ex) {
            return this.url;
        }
    }
}
