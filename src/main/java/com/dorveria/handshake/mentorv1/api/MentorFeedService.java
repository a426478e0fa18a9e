/*
 * Reads the mentor feed and the mentors recommended alongside one mentor, both in pages.
 */
package com.dorveria.handshake.mentorv1.api;

import com.dorveria.handshake.api.model.Mentor;
import com.dorveria.handshake.mentorv1.model.MentorFeed;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MentorFeedService {

    /**
     * Each filter is optional: a null keyword, geo, city, page, perPage or userId is left out of
     * the URL.
     */
    @GET("mentor_feeds")
    Observable<List<MentorFeed>> getMentorFeeds(@Header("Authorization") String authorization,
            @Query("kw") String keyword, @Query("geo") String geo, @Query("city") String city,
            @Query("page") Integer page, @Query("per_page") Integer perPage,
            @Query("user_id") String userId);

    /**
     * mentorId fills the path and must not be null, or Retrofit throws before sending.
     */
    @GET("mentors/{id}/recommended_mentors")
    Observable<List<Mentor>> recommendMentors(@Header("Authorization") String authorization,
            @Path("id") String mentorId, @Query("city") String city, @Query("geo") String geo,
            @Query("page") Integer page, @Query("per_page") Integer perPage);
}
