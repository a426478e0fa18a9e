/*
 * Retrofit endpoints for the current user's guest application. A GET reads it and a POST submits a
 * ProfileUpdate; both return the resulting CupidApplication as an RxJava 1 Observable.
 */
package com.dorveria.handshake.network.api;

import com.dorveria.handshake.model3.CupidApplication;
import com.dorveria.handshake.model3.ProfileUpdate;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface GuestApplicationApi {
    @GET("self/guest_application")
    rx.Observable<CupidApplication> getGuestApplication(@Header("Authorization") String auth);

    @POST("self/guest_application")
    rx.Observable<CupidApplication> submitGuestApplication(
        @Header("Authorization") String auth,
        @Body ProfileUpdate body
    );
}
