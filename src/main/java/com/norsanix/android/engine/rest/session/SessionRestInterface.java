/*
 * Retrofit declarations for session lifecycle, file upload and download, whiteboard history,
 * scheduling, profile, feedback and phone-number calls. POST methods send a Gson JsonObject as a
 * JSON body, and GET methods pass every argument as a query parameter. Each method returns an
 * HttpCall that does nothing until it is executed. WhiteBoardDataFetchTask, for one, calls
 * execute() synchronously on the two history methods.
 */
package com.norsanix.android.engine.rest.session;

import com.google.gson.JsonObject;
import com.norsanix.Utilities.fileupload.BucketUploadObject;
import com.norsanix.android.engine.rest.HttpCall;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SessionRestInterface {
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("session/end")
    HttpCall<JSONObject> endSession(
            @Body JsonObject map
    );

    @GET("session/getUserLatestActiveSession")
    HttpCall<JSONObject> getUserLatestActiveSession(
            @Query("userId") Long userId
    );

    /**
     * This is the only call here whose reply is bound to a typed class, BucketUploadObject, rather
     * than a raw JSONObject.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("filemgmt/init")
    HttpCall<BucketUploadObject> initFileUpload(
            @Body JsonObject map
    );

    /**
     * userUd is sent as callingUserId and expirationTime is sent as expirationMinutes.
     */
    @GET("filemgmt/fetchDownloadUrl")
    HttpCall<JSONObject> fetchDownloadUrl(
            @Query("callingUserId") Long userUd,
            @Query("expirationMinutes") int expirationTime,
            @Query("id") String id
    );

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment of the base URL, unlike the relative paths elsewhere here. start and size page
     * through the records.
     */
    @GET("/fetchsessiondata")
    HttpCall<JSONObject> fetchSessionData(
            @Query("callingUserId") Long userId,
            @Query("start") int offset,
            @Query("context") String context,
            @Query("size") int pageSize,
            @Query("sessionId") Long sessionId,
            @Query("order") String order
    );

    /**
     * This is the same endpoint as fetchSessionData with an extra afterTimeStamp query. The fetch
     * task picks this variant whenever it was constructed with a non-null timestamp.
     */
    @GET("/fetchsessiondata")
    HttpCall<JSONObject> fetchSessionDataAfter(
            @Query("callingUserId") Long userId,
            @Query("start") int offset,
            @Query("context") String context,
            @Query("size") int pageSize,
            @Query("sessionId") Long sessionId,
            @Query("order") String order,
            @Query("afterTimeStamp") Long timestamp
    );

    @GET("wave/getNodeServer")
    HttpCall<JSONObject> getNodeServer(
            @Query("sessionId") Long sessionId
    );

    /**
     * Upcoming sessions are paged with start and limit, and afterTimeMillis is passed as a time
     * bound.
     */
    @GET("session/getUserScheduledUpcomingSessions")
    HttpCall<JSONObject> getUserScheduledUpcomingSessions(
            @Query("userId") Long userId,
            @Query("afterTimeMillis") Long timestamp,
            @Query("callingUserId") Long callingUserId,
            @Query("start") int offset,
            @Query("limit") int limit
    );

    @GET("user/getUserProfile")
    HttpCall<JSONObject> getUserProfile(
            @Query("userId") Long userId,
            @Query("callingUserId") Long callingUserId
    );

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("filemgmt/changeState")
    HttpCall<JSONObject> changeFileState(
            @Body JsonObject map
    );

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("session/connectSessionCall")
    HttpCall<JSONObject> connectSessionCall(
            @Body JsonObject body
    );

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("feedback/giveTechRating")
    HttpCall<JSONObject> giveTechRating(
            @Body JsonObject map
    );

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("reviews/addReview")
    HttpCall<JSONObject> addReview(
            @Body JsonObject map
    );

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("feedback/giveTechRatingAndStudentReport")
    HttpCall<JSONObject> giveTechRatingAndStudentReport(@Body JsonObject map);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("user/updateAndMarkActivePhoneNumber")
    HttpCall<JSONObject> updateAndMarkActivePhoneNumber(@Body JsonObject map);

}
