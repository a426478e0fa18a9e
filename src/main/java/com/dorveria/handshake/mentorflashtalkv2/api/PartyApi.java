/*
 * Retrofit declaration that starts a party.
 */
package com.dorveria.handshake.mentorflashtalkv2.api;

import com.dorveria.handshake.model4.PartyDetail;
import com.dorveria.handshake.mentorflashtalkv2.model.StartPartyBody;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PartyApi {

    /**
     * The coordinates go as strings in la and lo and are omitted when null, the start time goes in
     * the body, and a null id makes Retrofit throw.
     */
    @POST("parties/{id}/start")
    Observable<PartyDetail> postStartParty(@Header("Authorization") String authorization,
            @Path("id") String id, @Query("la") String latitude, @Query("lo") String longitude,
            @Body StartPartyBody body);
}
