/*
 * Declares one Retrofit POST that sends a MessageRequest body to send_chat_to_censor with the
 * caller's Authorization header and decodes an OkFlag.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.MessageRequest;
import com.dorveria.handshake.model4.OkFlag;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ChatCensorApi {
    @POST("send_chat_to_censor")
    Observable<OkFlag> sendChatToCensor(@Header("Authorization") String authorization,
                                 @Body MessageRequest data);
}
