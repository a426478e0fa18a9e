/*
 * Declares one Retrofit POST that submits a ContentRequest body to suggests under the caller's
 * Authorization header and decodes an OkFlag.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.ContentRequest;
import com.dorveria.handshake.model4.OkFlag;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SuggestApi {
    @POST("suggests")
    Observable<OkFlag> postSuggestion(@Header("Authorization") String authorization, @Body ContentRequest data);
}
