/*
 * Retrofit service grouping a privileges list fetch, a room change addressed by room id, and
 * hiding an application's info with a PrivacySettings body.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.ChatStatus;
import com.dorveria.handshake.model5.DiscountItem;
import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.PrivacySettings;

import java.util.List;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface PrivilegeApi {

    @GET("user_privileges")
    Observable<List<DiscountItem>> getUserPrivileges(@Header("Authorization") String authorization);

    /**
     * Keyed by room id under room/{id}, whereas ApplicationApi.changeRoom uses an application id
     * under application/{id}; both yield a ChatStatus.
     */
    @POST("room/{id}/change_room")
    Observable<ChatStatus> postChangeRoom(@Header("Authorization") String authorization, @Path("id") String id);

    @PUT("application/{id}/hide_info")
    Observable<OkResponse> hideApplicationInfo(@Header("Authorization") String authorization, @Path("id") String id, @Body PrivacySettings body);

}
