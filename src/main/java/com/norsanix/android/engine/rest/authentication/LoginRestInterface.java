/*
 * Retrofit declaration of the login, configuration, signup and contact-verification endpoints,
 * relative to the base URL the service is built with. Methods returning HttpCall match the adapter
 * that createService installs. Methods returning Observable go through the Rx adapter of
 * createRxService, whose Gson turns the JSON into the response models of this package. POST bodies
 * are Gson JsonObjects sent as UTF-8 JSON.
 */
package com.norsanix.android.engine.rest.authentication;

import com.google.gson.JsonObject;
import com.norsanix.android.engine.rest.HttpCall;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface LoginRestInterface {

    @POST("user/login")
    @Headers("Content-Type: application/json;charset=UTF-8")
    HttpCall<JSONObject> login(@Body JsonObject params);

    /**
     * Retrofit leaves out any query parameter whose value is null, so a null userId sends no
     * userId at all.
     */
    @GET("mobileConfig")
    HttpCall<JSONObject> getMobileConfig(@Query("userId") Long userId,
                                             @Query("deviceId")String deviceId,
                                             @Query("versionCode")String versionCode,
                                             @Query("key")String key,
                                             @Query("role")String role,
                                             @Query("platform")String platform,
                                             @Query("platformVersion")String platformVersion);

    /**
     * Same endpoint as socialLoginObservable below; this form yields the raw JSONObject instead of
     * a parsed UserDataSocial.
     */
    @POST("user/appsociallogin")
    @Headers("Content-Type: application/json;charset=UTF-8")
    HttpCall<JSONObject> socialLogin(@Body JsonObject params);

    @POST("user/appsociallogin")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Observable<Result<UserDataSocial>> socialLoginObservable(@Body JsonObject params);

    @POST("user/signup")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Observable<Result<SignupResponse>> signup(@Body JsonObject params);

    @POST("user/verifyContactNumber")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Observable<Result<VerifyContactResponse>> verifyContactNumber(@Body JsonObject params);

    @POST("user/reSendContactNumberVerificationCode")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Observable<Result<ResendVerificationResponse>> resendContactNumberVerificationCode(@Body JsonObject params);

    /**
     * Unlike the methods above, the body is emitted directly, not wrapped in a Result.
     */
    @POST("user/forgotPassword")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Observable<ForgotPasswordResponse> forgotPassword(@Body JsonObject params);
}
