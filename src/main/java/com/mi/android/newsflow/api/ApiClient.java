/*
 * Builds one shared NewsApi backed by Retrofit and OkHttp, with 10-second connect, read and write
 * timeouts. It is created on the first call to Holder.getInstance(). Responses are decoded by
 * GsonConverterFactory using the Gson held on NewsEnv. If NewsEnv has no Gson yet, one is created
 * here and stored back, so later users of NewsEnv share the same instance.
 */
package com.mi.android.newsflow.api;

import com.google.gson.Gson;
import com.mi.android.newsflow.env.NewsEnv;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;

public final class ApiClient {
    /**
     * Set once in the constructor; callers read it through Holder.getInstance().newsApi.
     */
    public NewsApi newsApi = null;

    private ApiClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            // Passes every request through unchanged
            @Override // okhttp3.Interceptor
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        }).connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).build();
        Retrofit.Builder builder = new Retrofit.Builder();
        NewsEnv instance = NewsEnv.getInstance();
        if (instance.gson == null) {
            instance.gson = new Gson();
        }
        // The base URL comes from the "server.feed.example" system property, with a fallback when
        // the property is unset. A trailing slash is added because Retrofit resolves relative
        // paths such as "launcher/doc/v1/list" against it. RxJava2CallAdapterFactory lets NewsApi
        // methods return Observables.
        this.newsApi = builder.addConverterFactory(new GsonConverterFactory(instance.gson)).addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create()).baseUrl(System.getProperty("server.feed.example", "http://feed.example") + "/").client(okHttpClient).build().create(NewsApi.class);
    }

    public static final class Holder {
        /**
         * Class loading of Holder runs the private constructor exactly once, on the first
         * getInstance call, with no explicit locking.
         */
        private static final ApiClient instance = new ApiClient();

        public static ApiClient getInstance() {
            return instance;
        }
    }
}
