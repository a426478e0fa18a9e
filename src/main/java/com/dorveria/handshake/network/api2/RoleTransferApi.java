/*
 * Sends one POST to trans_member_role with a RoomOperation body and the caller's Authorization
 * header, emitting an OkResponse.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.RoomOperation;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RoleTransferApi {

    @POST("trans_member_role")
    Observable<OkResponse> transferMemberRole(@Header("Authorization") String authorization, @Body RoomOperation body);

}
