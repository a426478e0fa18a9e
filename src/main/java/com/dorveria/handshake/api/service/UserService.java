/*
 * Retrofit calls on the user_info resource: two GETs that read the user's details and a PUT that
 * sends a ProfileUpdateRequest and reads the reply as UserDetail.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.ProfileUpdateRequest;
import com.dorveria.handshake.model4.UserDetail;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;

public interface UserService {

    @GET("user_info")
    Observable<UserDetail> getUserInfo(@Header("Authorization") String authorization);

    /**
     * Sends the same request as getUserInfo, so callers can use either one.
     */
    @GET("user_info")
    Observable<UserDetail> getCurrentUser(@Header("Authorization") String authorization);

    @PUT("user_info")
    Observable<UserDetail> updateUserInfo(@Header("Authorization") String authorization,
            @Body ProfileUpdateRequest request);
}
