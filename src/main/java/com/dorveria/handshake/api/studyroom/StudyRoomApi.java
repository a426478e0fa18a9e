package com.dorveria.handshake.api.studyroom;

import com.dorveria.handshake.model2.KickMemberRequest;
import com.dorveria.handshake.model2.MemberRoleRequest;
import com.dorveria.handshake.model2.OkResponse;
import com.dorveria.handshake.model2.OpRequest;
import com.dorveria.handshake.model2.RoomCreateRequest;
import com.dorveria.handshake.model2.RoomDetail;
import com.dorveria.handshake.model2.RoomListItem;
import com.dorveria.handshake.model2.RoomMember;

import java.util.List;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 自习室相关接口
 */
public interface StudyRoomApi {

    /**
     * 获取自习室列表
     * GET /study_rooms
     */
    @GET("study_rooms")
    Observable<List<RoomListItem>> listStudyRooms(
            @Header("Authorization") String auth,
            @Query("page") Integer page,
            @Query("per_page") Integer perPage,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);

    /**
     * 获取自习室详情
     * GET /study_rooms/{id}
     */
    @GET("study_rooms/{id}")
    Observable<RoomDetail> getStudyRoom(
            @Header("Authorization") String auth,
            @Path("id") String id);

    /**
     * 获取自习室成员列表
     * GET /study_rooms/{id}/members
     */
    @GET("study_rooms/{id}/members")
    Observable<List<RoomMember>> listStudyRoomMembers(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Query("page") Integer page,
            @Query("per_page") Integer perPage,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("role") String role);

    /**
     * 添加自习室成员
     * POST /study_rooms/{id}/members
     */
    @POST("study_rooms/{id}/members")
    Observable<RoomMember> addStudyRoomMember(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Body MemberRoleRequest request);

    /**
     * 踢出自习室成员
     * PUT /study_rooms/{id}/members
     */
    @PUT("study_rooms/{id}/members")
    Observable<OkResponse> kickStudyRoomMember(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Body KickMemberRequest request);

    /**
     * 自习室心跳接口
     * POST /study_rooms/{id}/heartbeat
     */
    @POST("study_rooms/{id}/heartbeat")
    Observable<OkResponse> sendHeartbeat(
            @Header("Authorization") String auth,
            @Path("id") String id);

    // ========== 任务相关接口 ==========

    /**
     * 创建用户房间任务
     * POST /user_room_tasks
     */
    @POST("user_room_tasks")
    Observable<OkResponse> createUserRoomTask(
            @Header("Authorization") String auth,
            @Body RoomCreateRequest request);

    /**
     * 更新用户房间任务
     * PUT /user_room_tasks/{id}
     */
    @PUT("user_room_tasks/{id}")
    Observable<OkResponse> updateUserRoomTask(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Body OpRequest request);
}
