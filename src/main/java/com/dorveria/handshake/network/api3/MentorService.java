/*
 * Retrofit interface for starring, unstarring and binding mentors. Each method takes the
 * Authorization value per call and returns an RxJava Observable, which needs an RxJava call
 * adapter on the Retrofit instance.
 */
package com.dorveria.handshake.network.api3;

import com.dorveria.handshake.model6.ApiResult;
import com.dorveria.handshake.model6.BindRelations;
import com.dorveria.handshake.model6.EmptyResponse;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MentorService {

    @POST("mentors/{id}/stars")
    Observable<ApiResult> starMentor(@Header("Authorization") String token, @Path("id") String mentorUid);

    /**
     * DELETE on the same path used for starring, with the reply parsed into the fieldless
     * EmptyResponse.
     */
    @DELETE("mentors/{id}/stars")
    Observable<EmptyResponse> unstarMentor(@Header("Authorization") String token, @Path("id") String mentorUid);

    @POST("recommended_mentors/bind")
    Observable<ApiResult> bindRecommendedMentor(@Header("Authorization") String token, @Body BindRelations bindRelations);
}
