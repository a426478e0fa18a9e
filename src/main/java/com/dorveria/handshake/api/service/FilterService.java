/*
 * Retrofit interface with a single call that fetches the topic filter lists as an Observable.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.TopicFilterOptions;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;

public interface FilterService {

    @GET("topics/filters")
    Observable<TopicFilterOptions> getTopicFilters(@Header("Authorization") String authorization);
}
