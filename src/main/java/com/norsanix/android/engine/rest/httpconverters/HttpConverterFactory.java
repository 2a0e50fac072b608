/*
 * A Retrofit converter factory. Response bodies declared as JSONObject are read by
 * JsonResponseBodyConverter, and every other response type is read by a Gson adapter. Every
 * request body type is written by GsonRequestBodyConverter. One Gson instance is shared by all
 * converters made by a factory.
 */
package com.norsanix.android.engine.rest.httpconverters;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class HttpConverterFactory extends Converter.Factory {

    public static HttpConverterFactory create() {
        // A default Gson does not enforce @Expose, so every non-transient field is read and
        // written.
        return new HttpConverterFactory(new Gson());
    }

    private final Gson gson;

    private HttpConverterFactory(Gson gson) {
        // Throws NullPointerException at once rather than on the first conversion.
        Preconditions.checkNotNull(gson);
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Converter<ResponseBody, ?> converter;
        // An identity check on Type matches only the exact JSONObject class. JsonArray,
        // AttemptDetail and other types fall through to Gson.
        if(JSONObject.class == type) {
            converter = new JsonResponseBodyConverter();
        } else {
        	// Gson supplies an adapter for any type, so this branch never returns null and no
        	// later factory is consulted.
        	TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        	converter = new GsonResponseBodyConverter<>(gson, adapter);
        }
        return converter;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations,
                                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
    	// Gson JsonObject bodies take Gson's built-in JsonElement adapter and are written out
    	// unchanged.
    	TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    	return new GsonRequestBodyConverter<>(gson, adapter);

    }
}
