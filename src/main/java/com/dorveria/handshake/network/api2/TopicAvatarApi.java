/*
 * Reads and replaces the avatar of a topic identified by id on the topics/{id}/avatar path.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.ApplyChange;
import com.dorveria.handshake.model5.UserMatchInfo;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface TopicAvatarApi {

    @GET("topics/{id}/avatar")
    Observable<UserMatchInfo> getTopicAvatar(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * The PUT sends an ApplyChange body and returns a UserMatchInfo, the same type as the GET.
     */
    @PUT("topics/{id}/avatar")
    Observable<UserMatchInfo> updateTopicAvatar(@Header("Authorization") String authorization, @Path("id") String id, @Body ApplyChange body);


}
