package com.norsanix.android.engine.rest.httpconverters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads a JSON response body into a value of type T with a Gson TypeAdapter. Retrofit calls
 * convert, which delegates to fromResponseBody.
 */
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
	
	@Override
    public T convert(ResponseBody value) throws IOException {
        return fromResponseBody(value);
    }
	
	private final Gson gson;
private final TypeAdapter<T> adapter;

/**
 * Package-private, so only code in this package, such as HttpConverterFactory, creates instances.
 */
GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
this.gson = gson;
this.adapter = adapter;
}

public T fromResponseBody(ResponseBody responseBody) throws IOException {
    // OkHttp's charStream decodes with the charset from the response content type and falls back
    // to UTF-8.
    JsonReader jsonReader = gson.newJsonReader(responseBody.charStream());
    try {
      return adapter.read(jsonReader);
    } finally {
      responseBody.close();
    }
  }
}
