package com.miui.home.launcher.data.category.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.miui.home.launcher.data.model.BaseResponseData;
import com.miui.home.launcher.util.JsonUtils;

import java.io.IOException;

import okhttp3.ac;

public final class GsonResponseBodyConverter<T> implements retrofit2.e<ac, T> {

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  // Every response is parsed as BaseResponseData, whatever the requested type.
  private static Object readBody(ac responseBody) throws IOException {
    try {
      return JsonUtils.fromJson(responseBody.f(), BaseResponseData.class);
    } finally {
      responseBody.close();
    }
  }

  @Override
  public final T a(ac value) throws IOException {
    return (T) readBody(value);
  }
}
