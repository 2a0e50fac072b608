/*
 * Declares the Retrofit endpoints that register and remove this device's push registration id.
 * Both send a JsonObject body and get back a JSONObject.
 */
package com.norsanix.android.engine.rest.gcm;

import com.google.gson.JsonObject;
import com.norsanix.android.engine.rest.HttpCall;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GcmRestInterface {

    /**
     * The request body is written by the Gson request converter.
     */
    @POST("notification-centre/notification/addMobileRegistrationId")
    HttpCall<JSONObject> addRegistrationId(@Body JsonObject json);

    @POST("notification-centre/notification/removeMobileRegistrationId")
    HttpCall<JSONObject> removeRegistrationId(@Body JsonObject json);

}
