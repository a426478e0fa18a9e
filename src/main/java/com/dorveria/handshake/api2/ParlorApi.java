/*
 * Declares Retrofit endpoints for parlors: listing all of them, the caller's and an admin view,
 * booking and cancelling one, reading per-user statistics and posting parlor topics. Paging
 * arguments are boxed Integers, so callers can pass null to drop them from the query string.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.AdminAccount;
import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.model4.ParlorDetail2;
import com.dorveria.handshake.model4.ParlorInfo;
import com.dorveria.handshake.model4.ParlorStatics;
import com.dorveria.handshake.model4.ParlorTopics;
import com.dorveria.handshake.model4.RoomSessionInfo;

import java.util.List;

import rx.Observable;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ParlorApi {
    @GET("parlors")
    Observable<List<ParlorDetail2>> getParlors(@Header("Authorization") String authorization,
                                        @Query("offset") Integer offset, @Query("limit") Integer limit,
                                        @Query("parlor_status") String parlorStatus);

    @GET("my_parlors")
    Observable<List<ParlorInfo>> getMyParlors(@Header("Authorization") String authorization,
                                       @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Takes no paging arguments and returns RoomSessionInfo, the same element type as the
     * application lists.
     */
    @GET("my_parlors_topic")
    Observable<List<RoomSessionInfo>> getMyParlorTopics(@Header("Authorization") String authorization);

    /**
     * Accepts both offset/limit and page/per_page. Any pair left null is not sent, so the caller
     * chooses the paging style.
     */
    @GET("parlors_admin")
    Observable<List<AdminAccount>> getAdminParlors(@Header("Authorization") String authorization,
                                            @Query("offset") Integer offset, @Query("limit") Integer limit,
                                            @Query("page") Integer page, @Query("per_page") Integer perPage);

    /**
     * Booking and cancelling share book_parlors/{id} and are told apart only by POST versus
     * DELETE.
     */
    @POST("book_parlors/{id}")
    Observable<OkFlag> bookParlor(@Header("Authorization") String authorization, @Path("id") String id);

    @DELETE("book_parlors/{id}")
    Observable<OkFlag> cancelParlorBooking(@Header("Authorization") String authorization, @Path("id") String id);

    @GET("user_parlors_statics")
    Observable<ParlorStatics> getUserParlorStatics(@Header("Authorization") String authorization);

    /**
     * POST with no body: la and lo travel as query strings, and the reply decodes as ParlorTopics.
     */
    @POST("my_parlors/{id}/topics")
    Observable<ParlorTopics> updateParlorTopics(@Header("Authorization") String authorization, @Path("id") String id,
                                         @Query("la") String la, @Query("lo") String lo);
}
