/*
 * Retrofit interface for a topic's member list and a chat room's detail.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.SignedMember;
import com.dorveria.handshake.model4.ChatRoomDetail;

import java.util.List;

import rx.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChatRoomApi {

    @GET("topics/{tag}/members")
    Observable<Response<List<SignedMember>>> getTopicMembers(
            @Header("Authorization") String authorization, @Path("tag") String tag,
            @Query("status") String status, @Query("invite_code") String inviteCode,
            @Query("page") Integer page, @Query("per_page") Integer perPage);

    /**
     * Same path as MaskedBallApi.getApplicationDetail, but the reply is parsed here as
     * ChatRoomDetail.
     */
    @GET("applications/{id}")
    Observable<ChatRoomDetail> getChatRoomDetail(@Header("Authorization") String authorization,
            @Path("id") String id);
}
