/*
 * Retrofit converter factory that hands every response type to GsonResponseConverter with the
 * shared Gson. As a result, each response body is parsed as JSON into the type the API method
 * declares.
 */
package com.mi.android.newsflow.api;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {
    private Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override // retrofit2.Converter.Factory
    public final Converter<ResponseBody, ApiResponse> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseConverter<>(this.gson, type);
    }
}
