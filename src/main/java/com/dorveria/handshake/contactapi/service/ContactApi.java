/*
 * Retrofit call that deletes a contact by id under the given Authorization header, emitting the
 * response as an Rx Observable.
 */
package com.dorveria.handshake.contactapi.service;

import com.dorveria.handshake.network.model.ListeningStatusResponse;

import rx.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface ContactApi {

    @DELETE("contacts/{id}")
    Observable<ListeningStatusResponse> deleteContact(@Header("Authorization") String authorization,
            @Path("id") String id);
}
