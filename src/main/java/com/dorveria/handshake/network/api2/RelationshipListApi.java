/*
 * Pages through relationships with GET relationships; page and per_page are boxed Integers, so
 * passing null omits either from the query.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.FeedbackDetail;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface RelationshipListApi {

    @GET("relationships")
    Observable<List<FeedbackDetail>> getRelationships(@Header("Authorization") String authorization, @Query("page") Integer page, @Query("per_page") Integer perPage);


}
