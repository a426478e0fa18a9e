/*
 * Pages through the mentors/stars list for the caller's Authorization value. A null page or
 * perPage is dropped from the query.
 */
package com.dorveria.handshake.mentorv1.api;

import com.dorveria.handshake.api.model.Mentor;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface MentorFeedPagerService {

    @GET("mentors/stars")
    Observable<List<Mentor>> getCollections(@Header("Authorization") String authorization,
            @Query("page") Integer page, @Query("per_page") Integer perPage);
}
