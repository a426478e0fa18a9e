/*
 * Declares the search endpoints as a Retrofit interface returning RxJava 1 Observables. Each sends
 * the Authorization header and passes its filters as query parameters. Coordinates are plain
 * Strings under the keys la and lo, and paging is under page and per_page. Any argument left null
 * is omitted from the URL.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.ParlorList;
import com.dorveria.handshake.model4.RoomStatus;
import com.dorveria.handshake.model4.SearchResult;
import com.dorveria.handshake.model4.Word;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SearchApi {
    @GET("search/topics")
    rx.Observable<List<SearchResult>> searchTopics(
            @Header("Authorization") String auth,
            @Query("kw") String keywords,
            @Query("la") String latitude,
            @Query("lo") String longitude,
            @Query("page") Integer page,
            @Query("per_page") Integer pageSize
    );

    /**
     * parlorOwner adds parlor_owner=true or parlor_owner=false, and type goes in as given. Unlike
     * the other calls here, this reply is a single ParlorList object rather than a JSON array.
     */
    @GET("search")
    rx.Observable<ParlorList> search(
            @Header("Authorization") String auth,
            @Query("kw") String keywords,
            @Query("type") String type,
            @Query("parlor_owner") Boolean parlorOwner,
            @Query("la") String latitude,
            @Query("lo") String longitude,
            @Query("page") Integer page,
            @Query("per_page") Integer pageSize
    );

    /**
     * The topic id is put into the path, so it must not be null. The paging arguments may be null
     * and are then left out.
     */
    @GET("search/topics/{id}/rooms")
    rx.Observable<List<RoomStatus>> searchTopicRooms(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Query("page") Integer page,
            @Query("per_page") Integer pageSize
    );

    @GET("search/recommend")
    rx.Observable<List<Word>> searchRecommend(
            @Header("Authorization") String auth,
            @Query("kw") String keywords,
            @Query("page") Integer page,
            @Query("per_page") Integer pageSize
    );
}
