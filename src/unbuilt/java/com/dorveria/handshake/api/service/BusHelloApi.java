package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.OkResponse;
import com.dorveria.handshake.api.model.UserIdsRequest;

import p.e_2;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BusHelloApi {

    /**
     * The bus id goes in the path; the target users go in the UserIdsRequest body.
     */
    @POST("buses/{id}/hello")
    e_2<OkResponse> sayHello(
            @Header("Authorization") String authorization,
            @Path("id") String id,
            @Body UserIdsRequest userIdsRequest
    );
}
