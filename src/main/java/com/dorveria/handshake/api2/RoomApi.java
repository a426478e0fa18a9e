/*
 * Declares the room and membership endpoints as a Retrofit interface returning RxJava 1
 * Observables. Every call takes an id in the path, but the prefix differs: rooms, application,
 * topic or topics. A caller must pass the kind of id that prefix expects, since the interface only
 * puts the string into the path. Some replies are a JSON array and come back as a List.
 * getApplyMembersRaw also wraps its reply in Response so headers and status can be read.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.AgreeRequest;
import com.dorveria.handshake.model4.CallRecord;
import com.dorveria.handshake.model4.CountdownInfo;
import com.dorveria.handshake.model4.IdListRequest;
import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.model4.OkResult;
import com.dorveria.handshake.model4.ParlorInfo2;
import com.dorveria.handshake.model4.RoomBundle;
import com.dorveria.handshake.model4.RoomSnapshot;
import com.dorveria.handshake.model4.UserInfo;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RoomApi {
    @PUT("rooms/{id}/become_admin")
    rx.Observable<OkResult> becomeAdmin(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Body AgreeRequest body
    );

    @GET("rooms/{id}/crowd_members")
    rx.Observable<ParlorInfo2> getCrowdMembers(
            @Header("Authorization") String auth,
            @Path("id") String id
    );

    /**
     * The reply is a JSON array, parsed into a List of CountdownInfo. userId is sent as user_id
     * and is left out when null.
     */
    @GET("rooms/{id}/hangup")
    rx.Observable<List<CountdownInfo>> getHangupMembers(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Query("user_id") String userId
    );

    /**
     * isAll is sent as is_all=true or is_all=false; a null value leaves the parameter out and the
     * server decides.
     */
    @GET("application/{id}/room_members")
    rx.Observable<RoomSnapshot> getRoomMembers(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Query("is_all") Boolean isAll
    );

    /**
     * Two path values fill the template, the topic id and then the member's user id, for example
     * topics/7/room_members/42, and the CallRecord goes as the JSON body.
     */
    @PUT("topics/{id}/room_members/{user_id}")
    rx.Observable<OkFlag> updateRoomMember(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Path("user_id") String userId,
            @Body CallRecord body
    );

    @GET("application/{id}/room_detail")
    rx.Observable<RoomBundle> getRoomDetail(
            @Header("Authorization") String auth,
            @Path("id") String id
    );

    @GET("application/{id}/agora_room_members")
    rx.Observable<IdListRequest> getAgoraRoomMembers(
            @Header("Authorization") String auth,
            @Path("id") String id
    );

    /**
     * A paged list filtered by apply status and invite code. Retrofit skips each null argument, so
     * a call with only an id and a page sends just ?page=N.
     */
    @GET("topic/{id}/apply_members")
    rx.Observable<List<UserInfo>> getApplyMembers(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Query("user_apply_status") String status,
            @Query("invite_code") String inviteCode,
            @Query("page") Integer page,
            @Query("per_page") Integer pageSize
    );

    /**
     * Same request as getApplyMembers. The Response wrapper exposes the status code and headers
     * next to the list, and non-2xx replies arrive as values rather than errors.
     */
    @GET("topic/{id}/apply_members")
    rx.Observable<Response<List<UserInfo>>> getApplyMembersRaw(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Query("user_apply_status") String status,
            @Query("invite_code") String inviteCode,
            @Query("page") Integer page,
            @Query("per_page") Integer pageSize
    );
}
