package com.miui.home.launcher.data.category.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.aa;
import okhttp3.v;

import okio.c$1;

public final class GsonRequestBodyConverter<T> implements retrofit2.e<T, aa> {

  private static final v JSON_MEDIA_TYPE = v
      .b("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public final aa a(T value) throws IOException {
    okio.c buffer = new okio.c();
    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
        new c$1(buffer), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(outputStreamWriter);
    adapter.write(jsonWriter, value);
    jsonWriter.close();
    return aa.a(JSON_MEDIA_TYPE, buffer.m());
  }
}
