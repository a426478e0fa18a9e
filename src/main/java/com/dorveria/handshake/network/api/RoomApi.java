/*
 * Retrofit declarations for live rooms, crowd rooms and room members, each returning an RxJava 1
 * Observable whose request runs only once subscribed. Every method takes the Authorization header
 * value from the caller, so the token is passed on each call rather than attached by this
 * interface. Path ids are substituted into the relative URLs, and Retrofit leaves Integer query
 * parameters out of the URL when they are null. Response types come from two model packages:
 * OkResponse and RoomMember are shared with the study room models, and the rest come from model3.
 */
package com.dorveria.handshake.network.api;

import com.dorveria.handshake.model3.ChatRoomDetail;
import com.dorveria.handshake.model3.ChatSession;
import com.dorveria.handshake.model3.CountdownRoom;
import com.dorveria.handshake.model3.LeftTimesResponse;
import com.dorveria.handshake.model3.MatchCandidate;
import com.dorveria.handshake.model3.MembersResponse;
import com.dorveria.handshake.model3.MessageRequest;
import com.dorveria.handshake.model3.MuteStatus;
import com.dorveria.handshake.model2.OkResponse;
import com.dorveria.handshake.model3.OperationRequest;
import com.dorveria.handshake.model3.PaidApplication;
import com.dorveria.handshake.model3.RoomIdRequest;
import com.dorveria.handshake.model2.RoomMember;
import com.dorveria.handshake.model3.UserSummary;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime from these annotations, for example through
 * ApiClient.createService(RoomApi.class).
 */
public interface RoomApi {

    /**
     * Paged by offset and limit; passing null for either leaves that parameter out of the query
     * string.
     */
    @GET("audible_rooms")
    rx.Observable<List<ChatRoomDetail>> listAudibleRooms(
        @Header("Authorization") String auth,
        @Query("offset") Integer offset,
        @Query("limit") Integer limit
    );

    // 获取 crowd 房间权限
    @GET("crowd_rooms/{id}/permission")
    rx.Observable<MuteStatus> getCrowdPermission(@Header("Authorization") String auth, @Path("id") String crowdRoomId);

    // 打招呼
    @POST("rooms/{id}/hello")
    rx.Observable<OkResponse> sayHello(@Header("Authorization") String auth, @Path("id") String roomId, @Body MessageRequest body);

    // 向 crowd 成员发送消息
    @POST("crowd_members/{user_id}/msg")
    rx.Observable<LeftTimesResponse> sendCrowdMessage(@Header("Authorization") String auth, @Path("user_id") String userId, @Body RoomIdRequest body);

    // cupid 操作
    @POST("rooms/{id}/cupid_operate")
    rx.Observable<OkResponse> operateCupid(@Header("Authorization") String auth, @Path("id") String roomId, @Body OperationRequest body);

    // 房间成员总礼物榜
    @GET("room_members/{id}/total_gift_rank")
    rx.Observable<List<UserSummary>> listTotalGiftRank(
        @Header("Authorization") String auth,
        @Path("id") String roomId,
        @Query("offset") Integer offset,
        @Query("limit") Integer limit
    );

    // 获取收听中的房间
    @GET("listening_rooms")
    rx.Observable<ChatRoomDetail> getListeningRoom(@Header("Authorization") String auth);

    @POST("rooms/{id}/online")
    rx.Observable<OkResponse> goOnline(@Header("Authorization") String auth, @Path("id") String roomId);

    // 退出房间
    @POST("rooms/{id}/quit")
    rx.Observable<OkResponse> quitRoom(@Header("Authorization") String auth, @Path("id") String roomId);

    // 抢座
    @POST("rooms/{id}/grab_seat")
    rx.Observable<OkResponse> grabSeat(@Header("Authorization") String auth, @Path("id") String roomId);

    // 获取房间成员列表
    @GET("rooms/{id}/room_members")
    rx.Observable<MembersResponse> getRoomMembers(@Header("Authorization") String auth, @Path("id") String roomId);

    // 获取观众成员列表
    @GET("rooms/{id}/audience_members")
    rx.Observable<List<PaidApplication>> listAudienceMembers(@Header("Authorization") String auth, @Path("id") String roomId);

    // 观众加入房间
    @POST("rooms/{id}/audience_join")
    rx.Observable<RoomMember> joinAudience(@Header("Authorization") String auth, @Path("id") String roomId);

    // 获取房间成员的用户信息
    @GET("room_members/{id}/user_info")
    rx.Observable<MatchCandidate> getUserInfo(@Header("Authorization") String auth, @Path("id") String roomMemberId);

    // 房间信息
    @GET("rooms/{id}")
    rx.Observable<CountdownRoom> getRoom(@Header("Authorization") String auth, @Path("id") String roomId);

    // 声网会议配置
    @GET("rooms/{id}/agora_conference")
    rx.Observable<ChatSession> getAgoraConference(@Header("Authorization") String auth, @Path("id") String roomId);

    // 修改房间时长
    @PUT("rooms/{id}/duration")
    rx.Observable<OkResponse> updateDuration(@Header("Authorization") String auth, @Path("id") String roomId);
}
