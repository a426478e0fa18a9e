/*
 * Retrofit service that lists friend relationships one page at a time.
 */
package com.dorveria.handshake.flashtalk.service;

import com.dorveria.handshake.contactapi.model.Relationship;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface FriendApi {

    /**
     * A null page or perPage leaves that query parameter out of the URL.
     */
    @GET("friends")
    Observable<List<Relationship>> getFriends(@Header("Authorization") String authorization,
            @Query("page") Integer page, @Query("per_page") Integer perPage);
}
