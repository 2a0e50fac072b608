/*
 * Declares the Retrofit endpoints for learning content and test attempts. List query parameters
 * are sent as one repeated parameter per element. Responses typed to AttemptDetail or
 * ContentFileList are parsed by Gson adapters, while JSONObject responses go through the org.json
 * converter.
 */
package com.norsanix.android.engine.rest.content;

import com.google.gson.JsonObject;
import com.norsanix.android.engine.rest.HttpCall;
import com.norsanix.interfaces.engine.content.AttemptDetail;
import com.norsanix.interfaces.engine.content.ContentFileList;

import java.util.List;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ContentRestInterface {

    /**
     * ContentFileList travels both ways. It is written as the JSON request body and read back from
     * the response by Gson.
     */
    @POST("uploadFile/cmds/answerUpload")
    HttpCall<ContentFileList> uploadAnswer(@Body ContentFileList multipartImages);

    /**
     * start and end bound the returned slice. An empty contentState or contentType list sends no
     * parameter for that key.
     */
    @GET("lms/getContents")
    HttpCall<JSONObject> getContents(@Query("studentId") Long studentId, @Query("contentState") List<String> contentState,
    		@Query("contentType") List<String> contentType,@Query("userId") Long userId,
    		@Query("start") int startIndex,@Query("end") int endIndex,@Query("sortParam")String sortParam,@Query("teacherId") Long teacherId);

    /**
     * Calls the same path as getContents but adds lmsType to narrow the result. The parameter
     * order differs, with teacherId last, so check positions when calling.
     */
    @GET("lms/getContents")
    HttpCall<JSONObject> getContentsByLmsType(@Query("studentId") Long studentId, @Query("contentState") List<String> contentState,
    		@Query("contentType") List<String> contentType,@Query("userId") Long userId,
    		@Query("start") int startIndex,@Query("end") int endIndex,@Query("sortParam")String sortParam,@Query("lmsType") String lmsType,
    		@Query("teacherId")Long teacherId);
    
    /**
     * The response is mapped straight into AttemptDetail through its Gson type adapter.
     */
    @POST("cmds/test/startAttempt")
    HttpCall<AttemptDetail>  startAttempt(@Body JsonObject startAttemptReq);

    @GET("cmds/test/attemptViewed")
    HttpCall<JSONObject> markAttemptViewed(@Query("attemptId") String attemptId, @Query(value="callingUserId") Long callingUserId,
            @Query(value="callingUserRole") String callingUserRole);

    @GET("cmds/test/getAttemptDetails")
    HttpCall<AttemptDetail> getAttemptDetails(@Query(value="contentInfoId") String contentInfoId, @Query(value="attemptId") String attemptId,
            @Query(value="callingUserId") Long callingUserId, @Query(value="callingUserRole") String callingUserRole);

    @POST("cmds/test/submitAttempt")
    HttpCall<JSONObject>  submitAttempt(@Body JsonObject submitAttemptReq);

    @POST("cmds/test/evaluateTest")
    HttpCall<JSONObject>  evaluateTest(@Body JsonObject evaluateTestReq);

}
