package com.mi.globallauncher.config;

import com.google.gson.Gson;
import com.mi.globallauncher.network.GsonConverterFactory;
import com.mi.globallauncher.network.LoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.g;
import retrofit2.m;

/**
 * Holds the Retrofit CommercialApi. It is built on first access to SingletonHolder.INSTANCE, and
 * class initialization makes that thread-safe. Responses are parsed with Gson.
 */
public final class ConfigApi {

    CommercialApi api = null;

    static final class SingletonHolder {
        static final ConfigApi INSTANCE = new ConfigApi();
    }

    private ConfigApi() {
        okhttp3.x.a_2 builder = new okhttp3.x.a_2()
                .a(new LoggingInterceptor())
                .a(10L, TimeUnit.SECONDS)
                .b(10L, TimeUnit.SECONDS)
                .c(10L, TimeUnit.SECONDS);

        builder.w = true;
        okhttp3.x client = builder.a();

        api = new m.a_2()
                .a(new GsonConverterFactory(new Gson()))
                .a(new g())
                .a("https://api.launcher-config.example")
                .a(client)
                .a()
                .a(CommercialApi.class);
    }

}
