/*
 * Retrofit service for chats: bulk deletion by user ids, fetching a user's chat card, and updating
 * one chat's top flag, each sent with the caller's Authorization header.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.NewsInfo;
import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.TopFlagRequest;
import com.dorveria.handshake.model5.UserIdsRequest;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ChatApi {

    @HTTP(method = "DELETE", hasBody = true, path = "chat")
    Observable<OkResponse> deleteChat(@Header("Authorization") String authorization, @Body UserIdsRequest body);

    @GET("users/{id}/chat_card")
    Observable<NewsInfo> getChatCard(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * The argument named id fills the {user_id} segment of the path.
     */
    @PUT("chats/{user_id}")
    Observable<OkResponse> updateChat(@Header("Authorization") String authorization, @Path("user_id") String id, @Body TopFlagRequest body);

}
