/*
 * Builds Retrofit service proxies, each on a new OkHttpClient. Both factory methods install the
 * same header interceptor, then a BASIC logging interceptor, then 30-second timeouts. The
 * interceptor reads the static authToken on every request, so setAuthToken also affects services
 * that were already built. RestController calls setAuthToken when a profile is applied, when a
 * token is refreshed and, with null, when authentication is lost. createService adapts HttpCall
 * methods and uses HttpConverterFactory; createRxService uses the Rx error-handling adapter and a
 * lenient Gson.
 */
package com.norsanix.android.engine.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.rest.httpconverters.HttpConverterFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Generates the retrofit client using OkHttpClient.
 * Can generate with or without rx support.
 *
 */
public class ServiceGenerator {

    /**
     * Shared by every service; null or empty means requests carry no token header.
     */
    private static String authToken = null;
    private static HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.d("Retrofit", message);
        }
    };

    public static void setAuthToken(String authToken) {
        ServiceGenerator.authToken = authToken;
    }

    /**
     * Returns a new retrofit service of return type {@link HttpCall}.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logger);

        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {

                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();

                // A null or empty token removes any X-Ved-Token the request already had. For
                // example, after onAuthenticationLost sets null, even a header given by a caller
                // is stripped.
                if(authToken == null || authToken.isEmpty()) {
                    requestBuilder = requestBuilder.removeHeader("X-Ved-Token");
                } else {
                    requestBuilder = requestBuilder.header("X-Ved-Token", authToken);
                }

                // header() replaces any existing value, so every request says ANDROID, whatever
                // the caller set.
                requestBuilder.header("X-Ved-Device", "ANDROID");

                // Passing the original method and body keeps the HTTP verb and payload unchanged
                // while the headers are rewritten.
                requestBuilder.header("Accept", "application/json")
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();

                return chain.proceed(request);

            }
        });

        // Interceptors run in the order added, so logging sees the request after the token and
        // device headers are applied.
        httpClient.addInterceptor(logging);

        // Connecting, reading and writing each have their own 30-second limit; any one that runs
        // out fails the call with an IOException.
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.writeTimeout(30, TimeUnit.SECONDS);

        // Only HttpCall return types are adapted here; the converter turns bodies into the
        // declared types, such as JSONObject.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(new ErrorHandlingCallAdapterFactory())
                .addConverterFactory(HttpConverterFactory.create());

        return builder.client(httpClient.build()).build().create(serviceClass);
    }

    public static <S> S createRxService(Class<S> serviceClass, String baseUrl) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logger);

        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Same header rules as createService: the token is read from the static field at the time
        // of each request.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {

                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();

                if(authToken == null || authToken.isEmpty()) {
                    requestBuilder = requestBuilder.removeHeader("X-Ved-Token");
                } else {
                    requestBuilder = requestBuilder.header("X-Ved-Token", authToken);
                }

                requestBuilder.header("X-Ved-Device", "ANDROID");

                requestBuilder.header("Accept", "application/json")
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();

                return chain.proceed(request);

            }
        });

        httpClient.addInterceptor(logging);

        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.writeTimeout(30, TimeUnit.SECONDS);

        // Lenient parsing accepts JSON that strict Gson rejects, such as unquoted names. This Gson
        // does not require @Expose, so every field of the response models is mapped.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create(authToken))
                .addConverterFactory(GsonConverterFactory.create(gson));

        return builder.client(httpClient.build()).build().create(serviceClass);
    }

    /**
     * Retrofit asks each factory in turn. Returning null for a type that is not HttpCall lets
     * Retrofit try the next one, while a raw HttpCall with no type argument fails when the method
     * is first used.
     */
    public static class ErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<HttpCall<?>> get(Type returnType, Annotation[] annotations,
                                             final Retrofit retrofit) {
            if (getRawType(returnType) != HttpCall.class) {
                return null;
            }
            if (!(returnType instanceof ParameterizedType)) {
                throw new IllegalStateException(
                        "HttpCall must have generic type (e.g., HttpCall<ResponseBody>)");
            }
            // For HttpCall<JSONObject> the response type is JSONObject, which the converter is
            // then asked to produce.
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            final Executor callbackExecutor = retrofit.callbackExecutor();
            return new CallAdapter<HttpCall<?>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public <R> HttpCall<R> adapt(Call<R> call) {
                    return createHttpCall(call);
                }

                public <R> HttpCall<R> createHttpCall(Call<R> call) {
                    // authToken is read again each time a service method is invoked, so every
                    // HttpCall gets the current value.
                    return new HttpCallAdapter<R>(call, callbackExecutor, authToken);
                }
            };
        }
    }
}
