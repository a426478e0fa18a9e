/*
 * Retrofit service for a chat room application and for its members, both looked up by the same id
 * in the path.
 */
package com.dorveria.handshake.flashtalk.api;

import com.dorveria.handshake.model4.ChatRoomDetail;
import com.dorveria.handshake.model4.PartyMembers;

import rx.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface FlashtalkApi {

    /**
     * Wrapped in Response, so replies outside 2xx arrive as values carrying status and headers
     * instead of as errors.
     */
    @GET("applications/{id}")
    Observable<Response<ChatRoomDetail>> getApplication(
            @Header("Authorization") String authorization, @Path("id") String id);

    @GET("application/{id}/members")
    Observable<PartyMembers> getApplicationMembers(@Header("Authorization") String authorization,
            @Path("id") String id);
}
