/*
 * Declares the account endpoints as a Retrofit interface. Each method becomes an HTTP call whose
 * relative path resolves against the base URL set when the Retrofit client is built, and each call
 * sends the caller's Authorization value as a header. Replies come back as RxJava 1 Observables,
 * so no request goes out until something subscribes.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.AbTestGroup;
import com.dorveria.handshake.model4.ChatRoomRequest;
import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.model4.PushSettings3;
import com.dorveria.handshake.model4.UserCard2;
import com.dorveria.handshake.model4.UserDetail;
import com.dorveria.handshake.model4.UserSettings;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccountApi {
    /**
     * Wrapping the body in Response lets the subscriber read the status code and headers, and a
     * non-2xx reply arrives as a value instead of an error. getAccountResponse declares the same
     * request and return type.
     */
    @GET("accounts")
    rx.Observable<Response<UserDetail>> getAccountRaw(@Header("Authorization") String auth);

    @GET("accounts")
    rx.Observable<Response<UserDetail>> getAccountResponse(@Header("Authorization") String auth);

    @GET("accounts")
    rx.Observable<UserDetail> getAccount(@Header("Authorization") String auth);

    @PUT("accounts")
    rx.Observable<UserDetail> updateAccount(
            @Header("Authorization") String auth,
            @Body UserSettings body
    );

    @GET("accounts/{id}")
    rx.Observable<UserCard2> getAccountById(
            @Header("Authorization") String auth,
            @Path("id") String id
    );

    @GET("accounts/{id}/simple")
    rx.Observable<PushSettings3> getAccountSimple(
            @Header("Authorization") String auth,
            @Path("id") String id
    );

    @GET("accounts/huanxin/{emchat_id}")
    rx.Observable<UserCard2> getAccountByEmchatId(
            @Header("Authorization") String auth,
            @Path("emchat_id") String emchatId
    );

    /**
     * Retrofit leaves out any query parameter whose value is null, so name or distinctId may be
     * null to omit it from the URL.
     */
    @GET("abtest/group")
    rx.Observable<AbTestGroup> getAbTestGroup(
            @Header("Authorization") String auth,
            @Query("name") String name,
            @Query("distinct_id") String distinctId
    );

    @POST("user_action")
    rx.Observable<OkFlag> postUserAction(
            @Header("Authorization") String auth,
            @Body ChatRoomRequest body
    );
}
