/*
 * Fetches several users in one GET users_info, with all their ids packed into the single users_id
 * query string, and emits a list of UserDetail.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.UserDetail;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface UserInfoApi {

    // 批量获取用户信息
    @GET("users_info")
    Observable<List<UserDetail>> getUsersInfo(@Header("Authorization") String authorization, @Query("users_id") String usersId);

}
