/*
 * Holds one lazily built Retrofit binding of PrivacyReportApi, reached through
 * SingletonHolder.instance.api. Requests go through OkHttp with a logging interceptor, 10-second
 * connect, read and write timeouts, and retry on connection failure. Responses are parsed with
 * Gson and returned as RxJava 2 Observables.
 */
package com.miui.home.settings.privacy;

import com.google.gson.Gson;
import com.mi.android.globallaunches.commonlib.converter.GsonConverterFactory;
import com.mi.android.globallaunches.commonlib.util.LoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class NewsfeedClient {
    PrivacyReportApi api;

    /**
     * A system property can override the host; a slash is added to it when the base URL is built.
     */
    private static final String HOST_VERSION_CONTROL = System.getProperty("server.reports.example", "https://reports.example");

    /**
     * Holder-class idiom: the client is built when instance is first read, and class
     * initialisation makes that happen only once.
     */
    static final class SingletonHolder {
        static final NewsfeedClient instance = new NewsfeedClient();
    }

    private NewsfeedClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor())
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient httpClient = builder.build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .addConverterFactory(new GsonConverterFactory(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(HOST_VERSION_CONTROL + "/")
                .client(httpClient)
                .build();
        api = retrofit.create(PrivacyReportApi.class);
    }

}
