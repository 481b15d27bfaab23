package com.mi.android.globallaunches.commonlib.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ac;

import retrofit2.e;

/**
 * Shares one Gson across all converters it creates.
 */
public final class GsonConverterFactory extends e.a_2 {
  private Gson gson;

  public GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public final e<ac, ?> a(Type type, Annotation[] annotations) {
    return new GsonResponseBodyConverter<>(gson, type);
  }
}
