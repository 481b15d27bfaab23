/*
 * Builds the single Retrofit client for the config endpoint, with request logging, 10-second
 * timeouts and retry on connection failure.
 */
package com.mi.globallauncher.config;

import com.google.gson.Gson;
import com.mi.globallauncher.network.GsonConverterFactory;
import com.mi.globallauncher.network.LoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class ConfigApi {

    /**
     * Package-private so the job service can read it; it is set once, in the constructor.
     */
    CommercialApi api = null;

    /**
     * Holder idiom: INSTANCE is created on first access, and class initialization guarantees that
     * happens once across threads.
     */
    static final class SingletonHolder {
        static final ConfigApi INSTANCE = new ConfigApi();
    }

    private ConfigApi() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor())
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS);

        builder.retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();

        // The base URL comes from a system property with a fixed default. The appended slash is
        // needed because Retrofit rejects a base URL that does not end in one.
        api = new Retrofit.Builder()
                .addConverterFactory(new GsonConverterFactory(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(System.getProperty("server.api.launcher-config.example", "https://api.launcher-config.example") + "/")
                .client(client)
                .build()
                .create(CommercialApi.class);
    }

}
