/*
 * Declares the Retrofit endpoints for a bus: leaving it, paging through its members and fetching
 * it by id. Each call sends the given Authorization header value as is and returns an RxJava
 * Observable.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.MatchCandidate;
import com.dorveria.handshake.api.model.OkResponse;
import com.dorveria.handshake.api.model.RideSession;

import java.util.List;

import rx.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BusApi {

    @POST("buses/{id}/quit")
    Observable<OkResponse> quitBus(
            @Header("Authorization") String authorization,
            @Path("id") String id
    );

    /**
     * page and perPage may be null, because Retrofit leaves a null query parameter out of the URL.
     */
    @GET("buses/{id}/members")
    Observable<List<MatchCandidate>> getBusMembers(
            @Header("Authorization") String authorization,
            @Path("id") String id,
            @Query("page") Integer page,
            @Query("per_page") Integer perPage
    );

    /**
     * Wrapped in Retrofit's Response so the caller can read the HTTP status and headers, not only
     * the parsed body.
     */
    @GET("buses/{id}")
    Observable<Response<RideSession>> getBus(
            @Header("Authorization") String authorization,
            @Path("id") String id
    );
}
