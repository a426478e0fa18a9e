/*
 * A Retrofit interface for search. Both methods send the Authorization header, the keyword as kw,
 * coordinates as la and lo, and paging as page and per_page.
 */
package com.dorveria.handshake.network4.api;

import com.dorveria.handshake.model4.ParlorList;
import com.dorveria.handshake.model4.SearchResult;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * The topic search endpoints of api2.SearchApi.
 */
public interface ApiService {

    /**
     * Returns a plain list of topic results for one page.
     */
    @GET("search/topics")
    Observable<List<SearchResult>> searchTopics(@Header("Authorization") String authorization,
            @Query("kw") String keywords, @Query("la") String latitude,
            @Query("lo") String longitude, @Query("page") Integer page,
            @Query("per_page") Integer pageSize);

    /**
     * The type and parlor_owner values narrow the search, and the result comes back as one
     * ParlorList rather than a list.
     */
    @GET("search")
    Observable<ParlorList> searchByType(@Header("Authorization") String authorization,
            @Query("kw") String keywords, @Query("type") String type,
            @Query("parlor_owner") Boolean parlorOwner, @Query("la") String latitude,
            @Query("lo") String longitude, @Query("page") Integer page,
            @Query("per_page") Integer pageSize);
}
