/*
 * Holds one HTTP answer's status code, length and body stream; only the stream has a getter, and
 * nothing here closes it.
 */
package com.miui.zeus.columbus.remote;

import java.io.InputStream;

public class HttpResponse {
    private final int statusCode;
    private final int contentLength;
    private final InputStream inputStream;

    public HttpResponse(int statusCode, int contentLength, InputStream inputStream) {
        this.statusCode = statusCode;
        this.contentLength = contentLength;
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
