/*
 * Declares Retrofit endpoints that page through journal lists and star or unstar one journal. Star
 * and unstar each appear twice, on the same path and verb, and differ only in the type the reply
 * decodes into: OkFlag, or ReportResult from the api.model package.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.api.model.ReportResult;
import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.model4.UserCard;

import java.util.List;

import rx.Observable;
import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface JournalApi {
    /**
     * Only this list keeps the Response wrapper. getMyJournals decodes the body directly, so an
     * HTTP error status reaches its subscriber as an Observable error instead of a Response.
     */
    @GET("journals")
    Observable<Response<List<UserCard>>> getJournals(@Header("Authorization") String authorization,
                                              @Query("page") Integer page, @Query("per_page") Integer perPage);

    @GET("my_journals")
    Observable<List<UserCard>> getMyJournals(@Header("Authorization") String authorization,
                                      @Query("page") Integer page, @Query("per_page") Integer perPage);

    /**
     * Both variants make the same request, so callers pick the one whose decoded type they need to
     * read.
     */
    @POST("journal/{id}/star")
    Observable<OkFlag> starJournal(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * The star call read with both success and ok.
     */
    @POST("journal/{id}/star")
    Observable<ReportResult> starJournalResult(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * Same path as the star calls, told apart from them only by the DELETE verb.
     */
    @DELETE("journal/{id}/star")
    Observable<OkFlag> unstarJournal(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * The unstar call read with both success and ok.
     */
    @DELETE("journal/{id}/star")
    Observable<ReportResult> unstarJournalResult(@Header("Authorization") String authorization, @Path("id") String id);
}
