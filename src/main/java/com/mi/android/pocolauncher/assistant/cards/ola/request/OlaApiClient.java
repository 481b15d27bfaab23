/*
 * Builds one Retrofit implementation of OlaApi on first use and hands it out through getApi. The
 * private constructor fills the static api field. It wires an OkHttp client whose TokenInterceptor
 * adds an app token header to every call, plus a Gson converter for response bodies.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.request;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;

public class OlaApiClient {
    private static OlaApi api;
    private static OlaApiClient instance;

    private OlaApiClient() {
        TokenInterceptor tokenInterceptor = new TokenInterceptor();
        // Retrofit rejects a base URL without a trailing slash, so one is appended to the system
        // property value or its default before the relative OlaApi paths resolve against it.
        api = new Retrofit.Builder().baseUrl(System.getProperty("server.devapi.olacabs.com", "https://devapi.olacabs.com") + "/").client(new OkHttpClient.Builder().addInterceptor(tokenInterceptor).build()).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build().create(OlaApi.class);
    }

    /**
     * Double-checked locking runs the constructor once. The instance field only guards creation,
     * and callers receive the api field that the constructor set.
     */
    public static OlaApi getApi() {
        if (instance == null) {
            synchronized (OlaApiClient.class) {
                if (instance == null) {
                    instance = new OlaApiClient();
                }
            }
        }
        return api;
    }

    // Adds the app token header to every request.
    final class TokenInterceptor implements Interceptor {
        private TokenInterceptor() {
        }

        @Override
        public final Response intercept(Interceptor.Chain chain) throws IOException {
            return chain.proceed(chain.request().newBuilder().addHeader("X-APP-TOKEN", "YOUR_OLA_APP_TOKEN").build());
        }
    }
}
