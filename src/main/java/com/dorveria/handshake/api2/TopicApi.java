/*
 * Declares one Retrofit GET on topics/filters, decoded into DurationLabels.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.DurationLabels;

import rx.Observable;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface TopicApi {
    @GET("topics/filters")
    Observable<DurationLabels> getTopicFilters(@Header("Authorization") String authorization);
}
