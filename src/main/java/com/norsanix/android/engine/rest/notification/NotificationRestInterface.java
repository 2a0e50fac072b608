/*
 * Retrofit declarations for notification-centre calls: marking notifications seen from a JSON
 * body, and reading a user's notifications either all at once or as a range.
 */
package com.norsanix.android.engine.rest.notification;

import com.google.gson.JsonObject;
import com.norsanix.android.engine.rest.HttpCall;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NotificationRestInterface {

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("notification-centre/notification/setMarkSeen")
    HttpCall<JSONObject> markNotificationsSeen(
            @Body JsonObject map);

    @GET("notification-centre/notification/getNotifications")
    HttpCall<JSONObject> getNotifications(@Query("userId") Long userId);

    /**
     * This uses the same path as getNotifications but adds start and limit. Because both are boxed
     * Longs, a null value is dropped from the query rather than sent.
     */
    @GET("notification-centre/notification/getNotifications")
    HttpCall<JSONObject> getNotificationsInRange(
            @Query("userId") Long userId,
            @Query("start") Long start,
            @Query("limit") Long limit
    );
}
