/*
 * Abstract transport that turns an HttpRequest into an HttpResponse, sharing one timeout of thirty
 * Config.SECOND_MILLIS.
 */
package com.miui.zeus.columbus.remote;

import com.miui.zeus.columbus.util.Config;

public abstract class HttpClient {

    protected static final int TIMEOUT = Config.SECOND_MILLIS * 30;

    public HttpClient() {
    }

    /**
     * Http请求
     */
    public abstract HttpResponse execute(final HttpRequest request);

}
