/*
 * Retrofit service for applications: createApplication posts a LocationRequest and yields a
 * RoomMatch, while the other three calls act on an existing application whose id fills the path.
 * Each returns an RxJava Observable, and the Authorization value is sent exactly as passed.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.ChatStatus;
import com.dorveria.handshake.model5.LocationRequest;
import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.RoomMatch;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApplicationApi {

    // 创建应用
    @POST("applications")
    Observable<RoomMatch> createApplication(@Header("Authorization") String authorization, @Body LocationRequest body);

    @POST("application/{id}/quit")
    Observable<OkResponse> quitApplication(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * Unlike quit and change_topic, this reply is parsed as a ChatStatus rather than a bare
     * OkResponse.
     */
    @POST("application/{id}/change_room")
    Observable<ChatStatus> changeRoom(@Header("Authorization") String authorization, @Path("id") String id);

    @POST("application/{id}/change_topic")
    Observable<OkResponse> changeTopic(@Header("Authorization") String authorization, @Path("id") String id);

}
