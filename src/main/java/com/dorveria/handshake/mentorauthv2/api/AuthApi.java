/*
 * Retrofit declaration of the auth v2 login call.
 */
package com.dorveria.handshake.mentorauthv2.api;

import com.dorveria.handshake.auth.model.LoginRequest;
import com.dorveria.handshake.mentorauthv2.model.AccountMergeResult;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AuthApi {

    /**
     * Retrofit sends the Authorization header as given and skips it when null; the request body is
     * serialized by the converter.
     */
    @POST("login")
    Observable<AccountMergeResult> login(@Header("Authorization") String authorization,
            @Body LoginRequest request);
}
