/*
 * Declares Retrofit endpoints for chats, the chat blacklist and room hello calls, each returned as
 * a cold Observable and authorised by a header value the caller supplies. Three of them,
 * sendChatMessage, removeFromBlacklist and markMessagesRead, send the same MessageLimit body type.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.ChatRelation;
import com.dorveria.handshake.model4.ChatSession;
import com.dorveria.handshake.model4.ChatSourceRequest;
import com.dorveria.handshake.model4.MessageLimit;
import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.model4.ToUserRequest;
import com.dorveria.handshake.model4.UserIdsBody;

import java.util.List;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChatApi {
    /**
     * Pages by page and per_page, and null values are left out of the query.
     */
    @GET("chat/list")
    Observable<List<ChatRelation>> getChatList(@Header("Authorization") String authorization,
                                        @Query("page") Integer page, @Query("per_page") Integer perPage);

    @PUT("chat/change_name")
    Observable<OkFlag> changeChatName(@Header("Authorization") String authorization,
                               @Body ToUserRequest data);

    /**
     * Retrofit URL-encodes the id into the path, so characters such as slashes do not create extra
     * segments.
     */
    @DELETE("chat/{id}")
    Observable<OkFlag> deleteChat(@Header("Authorization") String authorization,
                           @Path("id") String id);

    @GET("chat/{id}")
    Observable<ChatSession> getChat(@Header("Authorization") String authorization, @Path("id") String id);

    @POST("chat/send_msg")
    Observable<OkFlag> sendChatMessage(@Header("Authorization") String authorization, @Body MessageLimit data);

    /**
     * chat/black takes three verbs. GET lists, PUT sends a MessageLimit body and POST sends a
     * ChatSourceRequest body, and only the verb and body type tell the three apart.
     */
    @GET("chat/black")
    Observable<List<ChatRelation>> getBlacklist(@Header("Authorization") String authorization,
                                         @Query("page") Integer page, @Query("per_page") Integer perPage);

    @PUT("chat/black")
    Observable<OkFlag> removeFromBlacklist(@Header("Authorization") String authorization,
                                    @Body MessageLimit data);

    @POST("chat/black")
    Observable<OkFlag> addToBlacklist(@Header("Authorization") String authorization, @Body ChatSourceRequest data);

    /**
     * PUT with the same MessageLimit body type as sendChatMessage, sent on the read_msg path.
     */
    @PUT("chat/read_msg")
    Observable<OkFlag> markMessagesRead(@Header("Authorization") String authorization, @Body MessageLimit data);

    /**
     * Room hello lives under rooms/{id}. POST sends user ids in a UserIdsBody, GET on the same
     * path sends no body, and both decode an OkFlag.
     */
    @POST("rooms/{id}/hello")
    Observable<OkFlag> postRoomHello(@Header("Authorization") String authorization, @Path("id") String id,
                              @Body UserIdsBody ids);

    @GET("rooms/{id}/hello")
    Observable<OkFlag> getRoomHello(@Header("Authorization") String authorization, @Path("id") String id);
}
