/*
 * Retrofit call that joins a room: it POSTs a JoinRoomForm to room_members with the Authorization
 * header and emits the ReportResult.
 */
package com.dorveria.handshake.roomapi.service;

import com.dorveria.handshake.api.model.ReportResult;
import com.dorveria.handshake.roomapi.model.JoinRoomForm;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RoomMemberApi {

    @POST("room_members")
    Observable<ReportResult> joinRoom(@Header("Authorization") String authorization,
            @Body JoinRoomForm form);
}
