package com.mi.android.globallaunches.commonlib.converter;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.ac;

import retrofit2.e;

/**
 * Converts each value on a single Gson instance into the type it was built for.
 */
public final class GsonResponseBodyConverter<T> implements e {
  private final Gson gson;
  private final Type type;

  public GsonResponseBodyConverter(Gson gson, Type type) {
    this.gson = gson;
    this.type = type;
  }

  private T convertBody(ac value) {
    try {
      return gson.fromJson(value.f(), type);
    } finally {
      value.close();
    }
  }

  @Override
  public final Object a(Object value) {
    return convertBody((ac)value);
  }
}
