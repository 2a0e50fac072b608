/*
 * Declares the Retrofit endpoints for callback requests and call connection. Most endpoints return
 * JSONObject and go through the org.json converter. The two list queries return a Gson JsonArray,
 * which HttpConverterFactory hands to a Gson adapter.
 */
package com.norsanix.android.engine.rest.crm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norsanix.android.engine.rest.HttpCall;

import java.util.List;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public abstract interface CrmRestInterface {

    @GET("requestcallback/getAllStatuses")
    HttpCall<JSONObject> getAllStatuses();

    @PUT("requestcallback/updateStatus")
    HttpCall<JSONObject> updateStatus(@Body JsonObject updateStatusReq);

    /**
     * The identifying values go in the query string and the status change goes in the JSON body.
     */
    @PUT("requestcallback/updateCallStatus")
    HttpCall<JSONObject> updateCallStatus(@Query("callingUserId") Long callingUserId, @Query("id") String id,
            @Body JsonObject updateStatusReq);

    @GET("requestcallback/get")
    HttpCall<JsonArray> getRequestCallbacks(@Query("teacherId") Long teacherId, @Query("assignedTo") String assignedTo,
            @Query("callingUserId") Long callingUserId, @Query("start") int start, @Query("limit") int limit);

    /**
     * Calls the same path as getRequestCallbacks, adding one teacherLeadStatuses parameter for
     * each list element.
     */
    @GET("requestcallback/get")
    HttpCall<JsonArray> getRequestCallbacksByStatuses(@Query("teacherId") Long teacherId, @Query("assignedTo") String assignedTo,
            @Query("callingUserId") Long callingUserId, @Query("start") int start, @Query("limit") int limit, 
            @Query("teacherLeadStatuses") List<String> teacherLeadStatuses);

    /**
     * The explicit JSON content-type header comes with a JsonObject body serialized by Gson.
     */
    @Headers({ "Content-Type: application/json;charset=UTF-8" })
    @POST("user/connectcall")
    HttpCall<JSONObject> connectCall(@Body JsonObject connectCallVO);
}
