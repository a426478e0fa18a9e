/*
 * Retrofit service for topic invitations: create one from an InvitationRequest, report joining
 * through an invite with a CodeTopicRequest, and resolve a topic code.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.ChatCreateResult;
import com.dorveria.handshake.model5.ChatDistribution;
import com.dorveria.handshake.model5.CodeTopicRequest;
import com.dorveria.handshake.model5.FlashTalkStatus;
import com.dorveria.handshake.model5.InvitationRequest;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TopicInviteApi {

    @POST("topic/invitations")
    Observable<ChatCreateResult> createTopicInvitation(@Header("Authorization") String authorization, @Body InvitationRequest body);

    /**
     * Posts to invited_joined at the root rather than under topic/, and yields a ChatDistribution.
     */
    @POST("invited_joined")
    Observable<ChatDistribution> notifyInvitedJoined(@Header("Authorization") String authorization, @Body CodeTopicRequest body);

    /**
     * The code fills the {code} segment, and Retrofit URL-encodes it by default.
     */
    @GET("topic_codes/{code}/new")
    Observable<FlashTalkStatus> getTopicCode(@Header("Authorization") String authorization, @Path("code") String code);

}
