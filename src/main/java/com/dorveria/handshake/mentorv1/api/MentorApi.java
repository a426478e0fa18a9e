/*
 * Sends mentor searches, tag lists and keyword suggestions. Only getTags and getRecommendSearches
 * carry an Authorization header; the three searches are sent without one.
 */
package com.dorveria.handshake.mentorv1.api;

import com.dorveria.handshake.mentorv1.model.MentorInfo;
import com.dorveria.handshake.model6.Tag;

import java.util.List;

import rx.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * The mentor search and tag endpoints. The three search methods share one endpoint and differ in
 * the filters their callers fill in.
 */
public interface MentorApi {

    @GET("tags")
    Observable<List<Tag>> getTags(@Header("Authorization") String authorization);

    /**
     * Unlike search, this emits the whole Retrofit Response. A non-2xx status therefore arrives as
     * a value with its code and error body, not as an error.
     */
    @GET("search/mentors")
    Observable<Response<MentorInfo>> getSearchResults(@Query("kw") String keyword,
            @Query("type") String type, @Query("correct") Boolean correct, @Query("geo") String geo,
            @Query("city") String city, @Query("sort") String sort, @Query("tags") String tags,
            @Query("price_level") String priceLevel, @Query("industry") String industry,
            @Query("gender") String gender, @Query("online") String online,
            @Query("from") String from, @Query("page") Integer page,
            @Query("per_page") Integer perPage);

    /**
     * Takes the same queries in the same order as getSearchResults. Every null argument is left
     * out, so keyword "java" with page 1 and all else null sends kw=java&page=1.
     */
    @GET("search/mentors")
    Observable<MentorInfo> search(@Query("kw") String keyword, @Query("type") String type,
            @Query("correct") Boolean correct, @Query("geo") String geo, @Query("city") String city,
            @Query("sort") String sort, @Query("tags") String tags,
            @Query("price_level") String priceLevel, @Query("industry") String industry,
            @Query("gender") String gender, @Query("online") String online,
            @Query("from") String from, @Query("page") Integer page,
            @Query("per_page") Integer perPage);

    /**
     * Sends online_only and category in place of correct and online. It also orders its arguments
     * differently (sort before city, gender before industry), so an argument list from search
     * cannot be reused here unchanged.
     */
    @GET("search/mentors")
    Observable<MentorInfo> searchMentors(@Query("kw") String keyword, @Query("type") String type,
            @Query("online_only") Boolean onlineOnly, @Query("geo") String geo,
            @Query("sort") String sort, @Query("city") String city,
            @Query("category") String category, @Query("price_level") String priceLevel,
            @Query("gender") String gender, @Query("industry") String industry,
            @Query("tags") String tags, @Query("from") String from, @Query("page") Integer page,
            @Query("per_page") Integer perPage);

    @GET("search/recommend_keywords")
    Observable<List<String>> getRecommendSearches(@Header("Authorization") String authorization,
            @Query("kw") String keyword);
}
