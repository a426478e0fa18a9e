/*
 * Retrofit declaration of the applications list call.
 */
package com.dorveria.handshake.mentorflashtalkv2.api;

import com.dorveria.handshake.mentorflashtalkv2.model.ApplicationResponse;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ApplicationApi {

    /**
     * Retrofit omits filter or status when null, so either one can be left out.
     */
    @GET("applications")
    Observable<ApplicationResponse> listApplications(@Header("Authorization") String authorization,
            @Query("filter") String filter, @Query("status") String status);
}
