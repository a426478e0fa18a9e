/*
 * Retrofit service for relationships: list them all, remove several by sending user ids in a
 * DELETE body, or remove one by user id in the path.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.CloseFeedback;
import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.UserIdsRequest;

import java.util.List;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface RelationshipApi {

    @GET("relationships/all")
    Observable<List<CloseFeedback>> getAllRelationships(@Header("Authorization") String authorization);

    @HTTP(method = "DELETE", hasBody = true, path = "relationships")
    Observable<OkResponse> deleteRelationships(@Header("Authorization") String authorization, @Body UserIdsRequest body);

    @DELETE("relationships/{user_id}")
    Observable<OkResponse> deleteRelationship(@Header("Authorization") String authorization, @Path("user_id") String id);

}
