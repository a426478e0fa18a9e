/*
 * Declares one paged comment listing, filtered by user and type.
 */
package com.dorveria.handshake.mentormeetv1.api;

import com.dorveria.handshake.discoveryapi.model.DiscoveryComment;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface CommentApi {

    /**
     * A null query argument is left out of the URL, so page 2 with every other argument null sends
     * only page=2.
     */
    @GET("comments")
    Observable<List<DiscoveryComment>> listComments(@Header("Authorization") String authorization,
            @Query("user_id") String userId, @Query("type") String type,
            @Query("page") Integer page, @Query("per_page") Integer perPage);
}
