/*
 * Parses a Retrofit ResponseBody as JSON into the type fixed at construction. It reads the body's
 * character stream with Gson and closes the body in a finally block, whether parsing succeeds or
 * throws.
 */
package com.mi.android.globallaunches.commonlib.converter;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class GsonResponseBodyConverter<T> implements Converter {
  private final Gson gson;
  private final Type type;

  public GsonResponseBodyConverter(Gson gson, Type type) {
    this.gson = gson;
    this.type = type;
  }

  private T convertBody(ResponseBody value) {
    try {
      return gson.fromJson(value.charStream(), type);
    } finally {
      value.close();
    }
  }

  @Override
  public final Object convert(Object value) {
    // The raw Converter interface needs a cast here, so a value that is not a ResponseBody throws
    // ClassCastException.
    return convertBody((ResponseBody)value);
  }
}
