/*
 * An OkHttp interceptor that logs each request's URL, connection and headers. After proceed, it
 * logs the response URL, body, elapsed time and headers.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class LoggingInterceptor implements Interceptor {

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();
        Log.d("okhttp", String.format("发送请求 %s on %s%n%s", request.url(), chain.connection(), request.headers()));

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        // peekBody copies the body without consuming it, so downstream code can still read it.
        // Time is nanoseconds / 1e6, so 12,345,678 ns prints 12.3ms.
        Log.d("okhttp", String.format("接收响应: [%s] %n返回json:[%s] %.1fms%n%s",
                response.request().url(),
                response.peekBody(Long.MAX_VALUE).string(),
                (t2 - t1) / 1e6d,
                response.headers()));

        return response;
    }
}
