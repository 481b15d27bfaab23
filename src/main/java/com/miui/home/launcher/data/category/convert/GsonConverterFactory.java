package com.miui.home.launcher.data.category.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.aa;
import okhttp3.ac;

import retrofit2.e;

public final class GsonConverterFactory extends e.a_2 {

  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  public static GsonConverterFactory createDefault() {
    return createFromGson(new Gson());
  }

  private static GsonConverterFactory createFromGson(Gson gson) {
    return new GsonConverterFactory(gson);
  }

  @Override
  public final retrofit2.e<ac, ?> a(Type type, Annotation[] annotations) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }

  @Override
  public final retrofit2.e<?, aa> b(Type type,
      Annotation[] annotations) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
}
