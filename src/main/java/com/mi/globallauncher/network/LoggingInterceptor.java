/*
 * Logs each OkHttp exchange in two steps. Before passing the request on, it logs the request URL,
 * connection and headers. After the response returns, it logs the response URL, full body, elapsed
 * time and headers.
 */
package com.mi.globallauncher.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();
        // chain.connection() is null when this runs as an application interceptor.
        Log.d("okhttp", String.format("发送请求 %s on %s%n%s",
                request.url(), chain.connection(), request.headers()));

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        // peekBody copies the body so later readers still get it. Elapsed time is nanoseconds
        // divided by 1e6, so 12,345,678 ns prints as 12.3ms.
        Log.d("okhttp", String.format("接收响应: [%s] %n返回json:[%s] %.1fms%n%s",
                response.request().url(), response.peekBody(Long.MAX_VALUE).string(), (t2- t1) / 1e6d, response.headers()));
        return response;
    }

}
