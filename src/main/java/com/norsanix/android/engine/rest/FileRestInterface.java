/*
 * A Retrofit service for a multipart POST form upload to a full URL given with each call. It sends
 * the signed form fields as named text parts, followed by the file part, and returns the JSON
 * reply as an HttpCall.
 */
package com.norsanix.android.engine.rest;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface FileRestInterface {

    @Multipart
    @POST
    HttpCall<JSONObject> uploadFile(@Url String url,
                                    @Part("policy") RequestBody policy,
                                    @Part("signature") RequestBody signature,
                                    @Part("content-type") RequestBody contentType,
                                    @Part("success_action_status") RequestBody successStatus,
                                    @Part("key") RequestBody key,
                                    @Part("acl") RequestBody acl,
                                    @Part("googleAccessId") RequestBody googleAccessId,
                                    @Part MultipartBody.Part file);
}
