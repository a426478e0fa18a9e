/*
 * Retrofit login call: posts a LoginRequest with the given Authorization header and reads the
 * reply as a LoginResponse.
 */
package com.dorveria.handshake.auth.api;

import com.dorveria.handshake.auth.model.LoginRequest;
import com.dorveria.handshake.auth.model.LoginResponse;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LoginService {

    @POST("login")
    Observable<LoginResponse> login(@Header("Authorization") String authorization,
            @Body LoginRequest request);
}
