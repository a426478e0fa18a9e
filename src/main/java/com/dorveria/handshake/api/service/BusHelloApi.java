/*
 * Declares one Retrofit POST for a bus's hello action, with the target user ids serialized into
 * the request body.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.OkResponse;
import com.dorveria.handshake.api.model.UserIdsRequest;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BusHelloApi {

    @POST("buses/{id}/hello")
    Observable<OkResponse> sayHello(
            @Header("Authorization") String authorization,
            @Path("id") String id,
            @Body UserIdsRequest userIdsRequest
    );
}
