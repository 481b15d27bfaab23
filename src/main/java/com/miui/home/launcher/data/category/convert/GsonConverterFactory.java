/*
 * Supplies Retrofit with Gson-backed converters. For each request or response body type that
 * Retrofit asks about, it looks up a Gson type adapter and wraps it in the matching converter. All
 * converters share the one Gson instance that createDefault builds.
 */
package com.miui.home.launcher.data.category.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {

  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  /**
   * This is the only public way in, and it builds the factory around a plain Gson with default
   * settings.
   */
  public static GsonConverterFactory createDefault() {
    return createFromGson(new Gson());
  }

  private static GsonConverterFactory createFromGson(Gson gson) {
    return new GsonConverterFactory(gson);
  }

  @Override
  public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }

  @Override
  public final Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
}
