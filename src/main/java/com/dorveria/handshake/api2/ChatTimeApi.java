/*
 * Declares one Retrofit POST to applications/{id}/chat_time that URL-encodes the id into the path,
 * sends an ActionRequest body and decodes the reply as OkFlag.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.ActionRequest;
import com.dorveria.handshake.model4.OkFlag;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ChatTimeApi {
    @POST("applications/{id}/chat_time")
    Observable<OkFlag> updateChatTime(@Header("Authorization") String authorization, @Path("id") String id,
                               @Body ActionRequest data);
}
