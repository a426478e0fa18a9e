/*
 * Retrofit service for calls: createCall posts a ToUserRequest and returns a CallInfo, getCall
 * reads one call by id, and endCall deletes it.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.CallInfo;
import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.ToUserRequest;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CallApi {

    @POST("calls")
    Observable<CallInfo> createCall(@Header("Authorization") String authorization, @Body ToUserRequest body);

    @GET("calls/{id}")
    Observable<CallInfo> getCall(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * Shares the calls/{id} path with getCall; only the verb differs, and the reply is a bare
     * OkResponse.
     */
    @DELETE("calls/{id}")
    Observable<OkResponse> endCall(@Header("Authorization") String authorization, @Path("id") String id);

}
