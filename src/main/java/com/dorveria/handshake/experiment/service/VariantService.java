/*
 * Retrofit call that fetches the A/B test group for the experiment given by name and the id given
 * as distinct_id, emitted as an Rx Observable.
 */
package com.dorveria.handshake.experiment.service;

import com.dorveria.handshake.model4.AbTestGroup;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * The same endpoint as api2.AccountApi.getAbTestGroup.
 */
public interface VariantService {

    @GET("abtest/group")
    Observable<AbTestGroup> getVariant(@Header("Authorization") String authorization,
            @Query("name") String name, @Query("distinct_id") String distinctId);
}
