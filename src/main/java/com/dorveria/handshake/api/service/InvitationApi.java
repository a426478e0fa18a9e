/*
 * Retrofit interface for invitation codes: looking one up and asking for a room.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.InvitationData;
import com.dorveria.handshake.invite.model.RoomRequest;
import com.dorveria.handshake.invite.model.RoomResponse;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface InvitationApi {

    @GET("invitations/{code}")
    Observable<InvitationData> getInvitation(@Header("Authorization") String authorization,
            @Path("code") String code);

    /**
     * Sends exactly the same request as getInvitation and yields the same InvitationData.
     */
    @GET("invitations/{code}")
    Observable<InvitationData> getInviteState(@Header("Authorization") String authorization,
            @Path("code") String code);

    /**
     * The body carries the RoomRequest; no code goes in the path here.
     */
    @POST("invitations/rooms")
    Observable<RoomResponse> requestRoom(@Header("Authorization") String authorization,
            @Body RoomRequest request);
}
