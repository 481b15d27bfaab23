/*
 * Retrofit converter factory that hands every response type to a GsonResponseBodyConverter built
 * with the given Gson. Request-body conversion is left to the base Converter.Factory.
 */
package com.mi.android.globallaunches.commonlib.converter;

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

  @Override
  public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    return new GsonResponseBodyConverter<>(gson, type);
  }
}
