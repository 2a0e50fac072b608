/*
 * Declares the Retrofit endpoints for chat and messaging. Each method returns an HttpCall typed to
 * JSONObject, whose body HttpConverterFactory routes through JsonResponseBodyConverter. Callers
 * page through results with start and limit offsets.
 */
package com.norsanix.android.engine.rest.chat;

import com.google.gson.JsonObject;
import com.norsanix.android.engine.rest.HttpCall;

import java.util.List;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChatRestInterface {

	/**
	 * The header fixes the JSON content type, and the JsonObject body is serialized by the Gson
	 * request converter.
	 */
	@Headers({ "Content-Type: application/json;charset=UTF-8" })
    @POST("notification-centre/message/messageUser")
    HttpCall<JSONObject> sendMessage(@Body JsonObject query);

    @GET("notification-centre/chat/fetchUsersLastChattedWith")
    HttpCall<JSONObject> fetchUsersLastChattedWith(@Query("userId") Long userId, @Query("limit") long limit, @Query("start") long start);

    @GET("notification-centre/chat/initiateChatWithUser")
    HttpCall<JSONObject> initiateChatWithUser(@Query("fromUserId") Long fromUserId, @Query("toUserId") Long toUserId);

    @GET("notification-centre/chat/updateLastChattedTime")
    HttpCall<JSONObject> updateLastChattedTime(@Query("userId") Long userId, @Query("channelName") String channelName);

    @GET("notification-centre/chat/updateUnreadMessageCount")
    HttpCall<JSONObject> updateUnreadMessageCount(@Query("userId") Long userId, @Query("channelName") String channelName,
            @Query("count") int count);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null before sends no cursor.
     */
    @GET("notification-centre/chat/getChatMessageHistory")
    HttpCall<JSONObject> getChatMessageHistory(@Query("channel") String channel, @Query("size") int size, @Query("before") Long before);

    /**
     * The leading slash makes the path absolute from the host root, ignoring any path in the base
     * URL. Retrofit repeats userIds[] once for each list element, so a list of 3 ids sends 3
     * parameters.
     */
    @GET("/getStatusTypes")
    HttpCall<JSONObject> getStatusTypes(@Query("userIds[]") List<Long> userIds, @Query("userId") Long userId);
}
