/*
 * Reads each response body into a BaseResponseData through JsonUtils and returns it cast to the
 * caller's type. The body is closed whether or not parsing succeeds.
 */
package com.miui.home.launcher.data.category.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.miui.home.launcher.data.model.BaseResponseData;
import com.miui.home.launcher.util.JsonUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  // Every response is parsed as BaseResponseData, whatever the requested type.
  private static Object readBody(ResponseBody responseBody) throws IOException {
    try {
      return JsonUtils.fromJson(responseBody.charStream(), BaseResponseData.class);
    } finally {
      responseBody.close();
    }
  }

  @Override
  public final T convert(ResponseBody value) throws IOException {
    // The cast is unchecked, so no type check happens here; both methods in AppCategoryService
    // declare BaseResponseData as their response type.
    return (T) readBody(value);
  }
}
