/*
 * Declares the card endpoints as a Retrofit interface returning RxJava 1 Observables. Each call
 * sends the Authorization header, and request bodies are serialized to JSON by the converter the
 * client is built with. Replies are turned into the named model types. CardResult is the reply
 * type for both spending a card and reading an application's avatar status.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.ApplicationRequest;
import com.dorveria.handshake.model4.CardRequest;
import com.dorveria.handshake.model4.CardResult;
import com.dorveria.handshake.model4.CardStats;
import com.dorveria.handshake.model4.CharacterAction;
import com.dorveria.handshake.model4.ChatInvite;
import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.model4.TopicIdRequest;
import com.dorveria.handshake.model4.TypeRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CardApi {
    /**
     * page and pageSize are boxed so a caller can pass null. Retrofit then drops that parameter
     * and the server falls back to its own paging, so page=2, per_page=20 becomes
     * ?page=2&per_page=20 while two nulls give a bare path.
     */
    @GET("received_cards")
    rx.Observable<CardStats> getReceivedCards(
            @Header("Authorization") String auth,
            @Query("page") Integer page,
            @Query("per_page") Integer pageSize
    );

    @GET("unreceived_cards")
    rx.Observable<CardStats> getUnreceivedCards(@Header("Authorization") String auth);

    /**
     * Uses the same path as getUnreceivedCards but with PUT, sending a TypeRequest body and
     * getting only an OkFlag back.
     */
    @PUT("unreceived_cards")
    rx.Observable<OkFlag> updateUnreceivedCards(
            @Header("Authorization") String auth,
            @Body TypeRequest body
    );

    @PUT("expend_user_card")
    rx.Observable<CardResult> expendUserCard(
            @Header("Authorization") String auth,
            @Body CardRequest body
    );

    @POST("newbie/issue_cards")
    rx.Observable<OkFlag> issueNewbieCards(
            @Header("Authorization") String auth,
            @Body TopicIdRequest body
    );

    @POST("send_user_card")
    rx.Observable<OkFlag> sendUserCard(
            @Header("Authorization") String auth,
            @Body ApplicationRequest body
    );

    /**
     * Both the avatar update and getApplicationCharacters key on the application id in the path.
     */
    @PUT("application/{id}/user_card_avatar")
    rx.Observable<ChatInvite> updateApplicationCharacter(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Body CharacterAction body
    );

    /**
     * The id must not be null: Retrofit rejects a null path value while building the request, and
     * the error reaches the subscriber instead of going out as a request with an empty segment.
     */
    @GET("application/{id}/user_card_avatar_status")
    rx.Observable<CardResult> getApplicationCharacters(
            @Header("Authorization") String auth,
            @Path("id") String id
    );
}
