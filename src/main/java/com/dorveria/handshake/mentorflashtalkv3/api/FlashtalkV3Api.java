/*
 * Retrofit declarations for the listening status and for joining a room, each sending the
 * Authorization header.
 */
package com.dorveria.handshake.mentorflashtalkv3.api;

import com.dorveria.handshake.mentorflashtalkv3.model.JoinRoomResponse;
import com.dorveria.handshake.network.model.ListeningStatusResponse;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FlashtalkV3Api {

    /**
     * Asks about one room by its path id; getListeningStatus asks by topic instead and yields the
     * same reply type.
     */
    @GET("rooms/{id}/listening")
    Observable<ListeningStatusResponse> checkListening(
            @Header("Authorization") String authorization, @Path("id") String id);

    @GET("listening_status")
    Observable<ListeningStatusResponse> getListeningStatus(
            @Header("Authorization") String authorization, @Query("topic") String topic);

    /**
     * invite_id is left off the URL when null.
     */
    @POST("rooms/{id}/join")
    Observable<JoinRoomResponse> joinRoom(@Header("Authorization") String authorization,
            @Path("id") String id, @Query("invite_id") String inviteId);
}
