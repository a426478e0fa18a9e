/*
 * Retrofit call that sends a room invitation: posts the SendInvitationBody with the given
 * Authorization header and reads the reply as a ReportResult.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.ReportResult;
import com.dorveria.handshake.api.model.SendInvitationBody;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RoomInviteApi {

    @POST("room_invitations")
    Observable<ReportResult> invite(@Header("Authorization") String authorization,
            @Body SendInvitationBody body);
}
