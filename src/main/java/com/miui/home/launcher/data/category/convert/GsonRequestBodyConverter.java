/*
 * Turns a value into a JSON request body by writing it through its Gson type adapter into an
 * in-memory UTF-8 buffer. The bytes are then wrapped with the application/json media type.
 */
package com.miui.home.launcher.data.category.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

  private static final MediaType JSON_MEDIA_TYPE = MediaType
      .parse("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public final RequestBody convert(T value) throws IOException {
    Buffer buffer = new Buffer();
    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
        buffer.outputStream(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(outputStreamWriter);
    adapter.write(jsonWriter, value);
    // Closing the writer flushes the characters the OutputStreamWriter still holds into the
    // buffer, so reading the bytes before this step could miss the end of the JSON.
    jsonWriter.close();
    return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
  }
}
