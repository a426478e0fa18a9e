/*
 * Declares the Retrofit GET that pages through friends topics. Null page or perPage values are
 * left out of the query.
 */
package com.dorveria.handshake.friends.api;

import com.dorveria.handshake.friends.model.FriendsTopic;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface FriendsTopicApi {

    @GET("friends/topics")
    Observable<List<FriendsTopic>> getFriendsTopics(
            @Header("Authorization") String authorization,
            @Query("page") Integer page,
            @Query("per_page") Integer perPage
    );
}
