/*
 * Declares the Retrofit endpoints for a cafe: reading the caller's current cafe, joining and
 * leaving one, listing its members and chats, and creating, updating or inspecting a chat with
 * another user. Every method takes the raw Authorization header value, and all but getCurrentCafe
 * also take the cafe id as a path segment.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.CafeVisit;
import com.dorveria.handshake.api.model.ChatRoomMembership;
import com.dorveria.handshake.api.model.OkResponse;
import com.dorveria.handshake.api.model.PairingStatus;
import com.dorveria.handshake.api.model.ToUserProfile;
import com.dorveria.handshake.api.model.ToUserRequest;
import com.dorveria.handshake.api.model.UserAction;

import java.util.List;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CafeApi {

    @GET("cafes/current")
    Observable<ChatRoomMembership> getCurrentCafe(
            @Header("Authorization") String authorization
    );

    @POST("cafes/{id}/join")
    Observable<OkResponse> joinCafe(
            @Header("Authorization") String authorization,
            @Path("id") String id
    );

    /**
     * Shares its path with createChat below; only the HTTP method and the body type tell the two
     * requests apart.
     */
    @PUT("cafes/{id}/chats")
    Observable<OkResponse> updateChat(
            @Header("Authorization") String authorization,
            @Path("id") String id,
            @Body UserAction action
    );

    @POST("cafes/{id}/chats")
    Observable<OkResponse> createChat(
            @Header("Authorization") String authorization,
            @Path("id") String id,
            @Body ToUserRequest to_user_id
    );

    /**
     * A null gender drops the filter from the query, since Retrofit omits null query values.
     */
    @GET("cafes/{id}/members")
    Observable<List<CafeVisit>> getCafeMembers(
            @Header("Authorization") String authorization,
            @Path("id") String id,
            @Query("gender") Integer gender
    );

    /**
     * Paged like the bus members call; null page or perPage values are left out of the URL.
     */
    @GET("cafes/{id}/chats")
    Observable<List<ToUserProfile>> getCafeChats(
            @Header("Authorization") String authorization,
            @Path("id") String id,
            @Query("page") Integer page,
            @Query("per_page") Integer perPage
    );

    /**
     * The other user is chosen by a query parameter, not by a path segment.
     */
    @GET("cafes/{id}/chat_detail")
    Observable<PairingStatus> getChatDetail(
            @Header("Authorization") String authorization,
            @Path("id") String id,
            @Query("user_id") String user_id
    );

    @POST("cafes/{id}/leave")
    Observable<OkResponse> leaveCafe(
            @Header("Authorization") String authorization,
            @Path("id") String id
    );
}
