/*
 * Retrofit service declaring the InstaLearn, broadcast and doubt-solution endpoints. Each method
 * only describes an HTTP request and returns an HttpCall, which the caller must execute to send
 * it.
 */
package com.norsanix.android.engine.rest.instalearn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norsanix.android.engine.rest.HttpCall;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for InstaLearn calls
 */

public interface InstaLearnRestInterface {

    /**
     * The request body is a Gson JsonObject and the reply is an org.json JSONObject, so the
     * Retrofit instance's converters must handle both types.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("instalearn/submitRequest")
    HttpCall<JSONObject> submitInstaRequest(
            @Body JsonObject instaRequest);

    @GET("instalearn/getInstaRequests")
    HttpCall<JSONObject> getInstaRequests(@Query("userId") Long callingUserId, @Query("start") int offset,
                                          @Query("size") int size, @Query("state") String state);

    /**
     * This is the only call here whose reply is a top-level JSON array. Retrofit leaves a null
     * Long id out of the query string.
     */
    @GET("broadcast")
    HttpCall<JsonArray> getBroadcasts(@Query("userId") Long userId, @Query("start") int start, @Query("limit") int limit,
                                      @Query("broadcastType") String type, @Query("broadcastStatus") String status, @Query("callingUserId") Long callingUserId);

    @PUT("askadoubt/markDoubtSolutionSubmitted/{id}")
    HttpCall<JSONObject> markDoubtSolutionSubmitted(@Path("id") String id, @Query("callingUserId") Long callingUserId);

    /**
     * The id fills the {id} path segment and the action goes in the query string.
     */
    @PUT("broadcast/updateStatus/{id}")
    HttpCall<JSONObject> updateBroadcastStatus(@Path("id") String id, @Query("action") String action,
                                               @Query("callingUserId") Long callingUserId);
}
