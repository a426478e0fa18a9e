package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.ContentRequest;
import com.dorveria.handshake.model4.OkFlag;

import p.e_2;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Posts free-text feedback; the reply is only an OkFlag.
 */
public interface SuggestApi {
    @POST("suggests")
    e_2<OkFlag> postSuggestion(@Header("Authorization") String authorization, @Body ContentRequest data);
}
