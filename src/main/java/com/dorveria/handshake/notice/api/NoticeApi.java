/*
 * Declares Retrofit GET calls for the notice summary and the notice list. Both accept
 * page/per_page and offset/limit paging.
 */
package com.dorveria.handshake.notice.api;

import com.dorveria.handshake.notice.model.Notice;
import com.dorveria.handshake.notice.model.NoticeSummary;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface NoticeApi {

    /**
     * Any null argument is dropped from the query string by Retrofit, so callers can pass only the
     * paging style they use.
     */
    @GET("notices/summary")
    Observable<NoticeSummary> getNoticeSummary(@Header("Authorization")String authHeader,
                                               @Query("page")Integer page,
                                               @Query("per_page")Integer perPage,
                                               @Query("offset")Integer offset,
                                               @Query("limit")Integer limit);

    /**
     * order, start_time and end_time go out as plain strings, unchecked. Passing null for any of
     * them omits it.
     */
    @GET("notices")
    Observable<List<Notice>> getNotices(@Header("Authorization")String authHeader,
                                        @Query("page")Integer page,
                                        @Query("per_page")Integer perPage,
                                        @Query("offset")Integer offset,
                                        @Query("limit")Integer limit,
                                        @Query("order")String order,
                                        @Query("start_time")String startTime,
                                        @Query("end_time")String endTime);
}
