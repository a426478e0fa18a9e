/*
 * Declares Retrofit endpoints for listening topics and rooms, crowd-room permission and messages
 * to crowd members. Every call is a GET except sendCrowdMemberMessage, and each returns a cold
 * Observable carrying the decoded model.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.LeftTimesInfo;
import com.dorveria.handshake.model4.PartyDetail;
import com.dorveria.handshake.model4.RoomDetail2;
import com.dorveria.handshake.model4.RoomIdRequest;
import com.dorveria.handshake.model4.ChatLimit;
import com.dorveria.handshake.model4.TopicDetail;
import com.dorveria.handshake.model4.TopicInfo;

import java.util.List;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ListenApi {
    @GET("listen/listening/topics")
    Observable<RoomDetail2> getListeningTopics(@Header("Authorization") String authorization);

    /**
     * no_parlor is nullable, and when it is null Retrofit drops it from the query rather than
     * sending false.
     */
    @GET("listen/topics/rooms")
    Observable<List<TopicInfo>> getListenRooms(@Header("Authorization") String authorization,
                                        @Query("no_parlor") Boolean noParlor);

    @GET("crowd_rooms/{id}/permission")
    Observable<ChatLimit> getCrowdRoomPermission(@Header("Authorization") String authorization, @Path("id") String id);

    @POST("crowd_members/{user_id}/msg")
    Observable<LeftTimesInfo> sendCrowdMemberMessage(@Header("Authorization") String authorization,
                                              @Path("user_id") String userId, @Body RoomIdRequest data);

    /**
     * The open and later topic paths differ by one segment, yet they decode different element
     * types, PartyDetail and TopicDetail.
     */
    @GET("listen/open/topics")
    Observable<List<PartyDetail>> getOpenTopics(@Header("Authorization") String authorization);

    @GET("listen/later/topics")
    Observable<List<TopicDetail>> getLaterTopics(@Header("Authorization") String authorization);
}
