/*
 * Declares Retrofit endpoints, returned as RxJava Observables, for listing boards and active
 * tutors and for posting and querying doubts. The two doubt calls wrap replies in Result, so HTTP
 * and network errors arrive as values instead of stream errors.
 */
package com.norsanix.engine.rest.instaHelp;

import com.norsanix.android.engine.rest.user.gradeInfo.BoardInfoResponse;

import java.util.List;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface AskDoubtRestInterface {


  @GET("askadoubt/boards")
  Observable<BoardInfoResponse> getBoards(@Query("state") String state);

  @GET("user/getActiveTutorsList")
  Observable<ActiveTutorsResponse> getActiveTutorsList(@Query("ver") int ver, @Query("start") int start, @Query("limit") int limit);

  @POST("askadoubt")
  Observable<Result<PostDoubtResponse>> postDoubt(@Body PostDoubtRequest postDoubt2Request);

  /**
   * Retrofit leaves out query parameters passed as null, so only the non-null filters among id,
   * userId, status and assignedTo are sent.
   */
  @GET("askadoubt")
  Observable<Result<List<PostDoubtResponse>>> getDoubts(
      @Query("id") String id,
      @Query("userId") Long userId,
      @Query("status") String status,
      @Query("assignedTo") Long assignedTo,
      @Query("start") int start,
      @Query("limit") int limit
  );
}
