/*
 * Retrofit interface for topic applications. It covers signing up, reading one application and its
 * members, listing the user's own applications, listing filtered ones, and deleting several at
 * once. Every call returns an RxJava 1 Observable and takes the Authorization value from its
 * caller.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.mentorflashtalk.model.ApplicationDetail;
import com.dorveria.handshake.api.model.SignUpRequest;
import com.dorveria.handshake.api.model.SignUpResponse;
import com.dorveria.handshake.model4.PartyMembers;
import com.dorveria.handshake.model4.RoomSessionInfo;
import com.dorveria.handshake.network.model.MaskedBallRequest;
import com.dorveria.handshake.network.model.ResultFlag;

import java.util.List;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MaskedBallApi {

    /**
     * source is sent as a query parameter alongside the JSON body; null leaves it out of the URL.
     */
    @POST("applications")
    Observable<SignUpResponse> signUp(@Header("Authorization") String authorization,
            @Query("source") String source, @Body SignUpRequest request);

    @GET("applications/{id}")
    Observable<ApplicationDetail> getApplicationDetail(
            @Header("Authorization") String authorization, @Path("id") String id);

    /**
     * Repeats getApplicationDetail exactly, with the same path and result type.
     */
    @GET("applications/{id}")
    Observable<ApplicationDetail> getApplication(@Header("Authorization") String authorization,
            @Path("id") String id);

    /**
     * The path starts with singular application/, so it is a different route from
     * applications/{id}.
     */
    @GET("application/{id}/members")
    Observable<PartyMembers> getApplicationMembers(@Header("Authorization") String authorization,
            @Path("id") String id);

    /**
     * page and per_page are boxed, so null omits them; 2 and 20 append page=2&per_page=20 to the
     * URL.
     */
    @GET("applications/self")
    Observable<List<RoomSessionInfo>> getApplications(@Header("Authorization") String authorization,
            @Query("status") String status, @Query("page") Integer page,
            @Query("per_page") Integer perPage);

    @GET("applications")
    Observable<List<RoomSessionInfo>> listFlashTalks(@Header("Authorization") String authorization,
            @Query("filter") String filter, @Query("status") String status);

    @HTTP(method = "DELETE", path = "applications", hasBody = true)
    Observable<ResultFlag> deleteApplications(@Header("Authorization") String authorization,
            @Body MaskedBallRequest request);
}
