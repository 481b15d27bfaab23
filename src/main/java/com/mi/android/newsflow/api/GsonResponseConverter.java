/*
 * Parses a response body straight from its character stream into the given Type using Gson.
 */
package com.mi.android.newsflow.api;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class GsonResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    public GsonResponseConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override // retrofit2.Converter
    public final T convert(ResponseBody body) throws IOException {
        try {
            return this.gson.fromJson(body.charStream(), this.type);
        } finally {
            // Runs even when parsing throws, so the body and its connection are always released.
            body.close();
        }
    }
}
