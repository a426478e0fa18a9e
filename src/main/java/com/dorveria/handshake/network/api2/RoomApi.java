/*
 * Retrofit service for a room's radio seats and voice data. Adding, cancelling and kicking a radio
 * member share the rooms/{id}/radio_member path and differ by verb (POST, DELETE, and PUT on
 * /kick), while the member-id and Agora conference lookups use the singular room/{id} prefix, and
 * the speak quota comes back as a model from the coreapi package.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.coreapi.model.SpeakQuota;
import com.dorveria.handshake.model5.AgoraConference;
import com.dorveria.handshake.model5.MatchDetail;
import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.UserIdList;
import com.dorveria.handshake.model5.UserIdRequest;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every call sends the Authorization value unchanged; in addRadioMember a null codeId or from is
 * left out of the query rather than sent empty.
 */
public interface RoomApi {

    // 电台加麦
    @POST("rooms/{id}/radio_member")
    Observable<MatchDetail> addRadioMember(@Header("Authorization") String authorization, @Path("id") String id, @Query("code_id") String codeId, @Query("from") String from);

    // 电台取消加麦
    @DELETE("rooms/{id}/radio_member")
    Observable<OkResponse> deleteRadioMember(@Header("Authorization") String authorization, @Path("id") String id);

    // 电台踢麦
    @PUT("rooms/{id}/radio_member/kick")
    Observable<OkResponse> kickRadioMember(@Header("Authorization") String authorization, @Path("id") String id, @Body UserIdRequest body);

    // 根据房间id，获取所有的成员id
    @GET("room/{id}/agora_room_members")
    Observable<UserIdList> getAgoraRoomMembers(@Header("Authorization") String authorization, @Path("id") String id);

    // 根据房间id，获取房间声网信息
    @GET("room/{id}/agora_conference")
    Observable<AgoraConference> getAgoraConference(@Header("Authorization") String authorization, @Path("id") String id);

    // Speaking chances left and interval in a group chat
    @GET("rooms/{id}/speak_quota")
    Observable<SpeakQuota> getSpeakQuota(@Header("Authorization") String authorization, @Path("id") String id);

}
