/*
 * Looks up an invite code via GET topics/invite_code_info, passing it as the invite_code query,
 * and emits an InvitationStatus.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.InvitationStatus;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface InviteCodeApi {

    @GET("topics/invite_code_info")
    Observable<InvitationStatus> getInviteCodeInfo(@Header("Authorization") String authorization, @Query("invite_code") String code);

}
