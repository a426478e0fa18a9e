package com.dorveria.handshake.feature.maskedball.model.repository

import com.dorveria.handshake.location.LocationHelper
import com.dorveria.handshake.model5.RecommendTopic
import com.dorveria.handshake.network.api2.TopicApi
import com.dorveria.handshake.network5.RetrofitClient
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Every topic group near the current location in one request: the location pair's first and
 * second go out as la and lo, with no paging.
 */
fun retrieveTopicListWithLocation(): Observable<List<RecommendTopic>?> {
    return LocationHelper.retrieveLatLng().flatMap { location ->
        RetrofitClient.getInstance()
            .createService(TopicApi::class.java)
            .getTopicGroups(null, null, location.first, location.second, null, null, null, null, null, null, null)
            .subscribeOn(Schedulers.io())
    }
}
