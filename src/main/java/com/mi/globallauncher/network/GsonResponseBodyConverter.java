/*
 * Decodes a Retrofit response body into the target type with Gson, reading the body as a character
 * stream.
 */
package com.mi.globallauncher.network;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Convert net response to POJO Object.
 */
public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    public GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    /**
     * The body is closed in finally, so it is released whether parsing succeeds or Gson throws.
     */
    private T parse(ResponseBody responseBody) throws IOException {
        try {
            return gson.fromJson(responseBody.charStream(), type);
        } finally {
            responseBody.close();
        }
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        return parse(responseBody);
    }
}
