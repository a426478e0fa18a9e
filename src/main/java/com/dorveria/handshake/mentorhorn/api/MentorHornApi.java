/*
 * Retrofit declarations that read notices, each taking Authorization plus both page/per_page and
 * offset/limit paging.
 */
package com.dorveria.handshake.mentorhorn.api;

import com.dorveria.handshake.notice.model.Notice;
import com.dorveria.handshake.notice.model.NoticeSummary;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * The same endpoints as notice.api.NoticeApi, read as the captain chat items and the
 * conversation summary.
 */
public interface MentorHornApi {

    /**
     * Retrofit drops each null query value, so a caller can send page/per_page, offset/limit or
     * neither.
     */
    @GET("notices/summary")
    Observable<NoticeSummary> getConversations(@Header("Authorization") String authorization,
            @Query("page") Integer page, @Query("per_page") Integer perPage,
            @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * order, start_time and end_time go as plain strings; the format they need is set by the
     * server, not here.
     */
    @GET("notices")
    Observable<List<Notice>> listChatItems(@Header("Authorization") String authorization,
            @Query("page") Integer page, @Query("per_page") Integer perPage,
            @Query("offset") Integer offset, @Query("limit") Integer limit,
            @Query("order") String order, @Query("start_time") String startTime,
            @Query("end_time") String endTime);
}
