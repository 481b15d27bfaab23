/*
 * HttpClient built on HttpURLConnection: execute opens the full URL, applies timeouts and headers,
 * and writes params as a form body for POST. It returns an HttpResponse only on status 200,
 * unzipping gzip bodies. Every other status and any exception give null, which BaseRequest reports
 * as a server error.
 */
package com.miui.zeus.columbus.remote;

import android.text.TextUtils;

import com.miui.zeus.columbus.util.IoUtils;
import com.miui.zeus.columbus.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * 基于HttpURLConnection的http客户端
 */
public class UrlClient extends HttpClient {

    /**
     * Must run before connect. setDoOutput has to precede getOutputStream.
     */
    private void writeBody(HttpURLConnection httpcon, HttpRequest request) throws IOException {

        OutputStreamWriter write = null;
        try {
            httpcon.setDoOutput(true);
            List<NameValue> values = request.getParams();
            if (values != null && values.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < values.size(); i++) {
                    NameValue nameValue = values.get(i);
                    // Entries with a null or empty name or value are skipped. Each kept pair is
                    // URL-encoded as UTF-8 and followed by "&".
                    if (nameValue != null && !TextUtils.isEmpty(nameValue.getName()) && !TextUtils.isEmpty(nameValue.getValue())) {
                        builder.append(URLEncoder.encode(nameValue.getName(), "UTF8"));
                        builder.append("=");
                        builder.append(URLEncoder.encode(nameValue.getValue(), "UTF8"));
                        builder.append("&");
                    }
                }

                // Drops the trailing "&": a=1 and b=2 build "a=1&b=2&" and send "a=1&b=2". If
                // every entry was skipped, an empty body is written.
                if (builder.length() > 0) {
                    builder = builder.deleteCharAt(builder.length() - 1);
                }
                write = new OutputStreamWriter(httpcon.getOutputStream());
                write.write(builder.toString());
                write.flush();
            }
        } finally {
            IoUtils.closeQuietly(write);
        }
    }

    @Override
    public HttpResponse execute(HttpRequest reqParams) {

        HttpURLConnection httpConn = null;
        try {
            String fullUrl = reqParams.getFullUrl();
            java.net.URL url = new java.net.URL(fullUrl);

            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(TIMEOUT);
            httpConn.setReadTimeout(TIMEOUT);
            List<NameValue> headers = reqParams.getHeaders();
            if (headers != null) {
                for (NameValue h : headers) {
                    httpConn.setRequestProperty(h.getName(), h.getValue());
                }
            }
            httpConn.setRequestMethod(reqParams.getMethod() == HttpRequest.Method.GET ? "GET" : "POST");
            if (reqParams.getMethod() == HttpRequest.Method.POST) {
                writeBody(httpConn, reqParams);
            }
            httpConn.connect();
            int status_code = httpConn.getResponseCode();
            if (status_code == HttpURLConnection.HTTP_OK) {
                InputStream is = httpConn.getInputStream();
                // Content-Encoding is lowercased before the check, so "GZIP" or "x-gzip" both
                // switch to a GZIPInputStream.
                if (!TextUtils.isEmpty(httpConn.getContentEncoding())) {
                    String contentEncoding = httpConn.getContentEncoding().toLowerCase(Locale.getDefault());
                    if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.indexOf("gzip") >= 0) {
                        is = new GZIPInputStream(httpConn.getInputStream());
                    }
                }
                // Not disconnected here, because the returned stream still reads from this
                // connection. The length is -1 when the server sends none.
                return new HttpResponse(status_code, httpConn.getContentLength(), is);
            } else {
                Logger2.warn("URLClient", "status code is : " + status_code);
                // Error bodies are not read; the connection is closed and execution falls through
                // to return null.
                httpConn.disconnect();
            }
        } catch (Exception e) {
            Logger2.error("URLClient", "performRequest", e);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return null;
    }
}
