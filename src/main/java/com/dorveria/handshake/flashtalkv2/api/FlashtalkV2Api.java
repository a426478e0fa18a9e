/*
 * Retrofit service for the lists a visitor browses: invite info, room topics, voice rooms and
 * group rooms. Each is a plain GET sent with the Authorization value the caller passes in.
 */
package com.dorveria.handshake.flashtalkv2.api;

import com.dorveria.handshake.api.model.RoomTopic;
import com.dorveria.handshake.flashtalkv2.model.GroupRoom;
import com.dorveria.handshake.flashtalkv2.model.Room;
import com.dorveria.handshake.mentorflashtalkv2.model.RoomInviteInfo;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;

public interface FlashtalkV2Api {

    /**
     * Sends exactly the same request as getRoomInviteInfo below and returns the same type.
     */
    @GET("room_invite_info")
    Observable<RoomInviteInfo> getInviteInfo(@Header("Authorization") String authorization);

    @GET("room_invite_info")
    Observable<RoomInviteInfo> getRoomInviteInfo(@Header("Authorization") String authorization);

    @GET("room_topics")
    Observable<List<RoomTopic>> getTopics(@Header("Authorization") String authorization);

    @GET("rooms")
    Observable<List<Room>> getRooms(@Header("Authorization") String authorization);

    @GET("group_rooms")
    Observable<List<GroupRoom>> getGroupRooms(@Header("Authorization") String authorization);
}
