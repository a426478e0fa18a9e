/*
 * Fetches topics from TopicApi2 on the IO scheduler. It can get one topic's detail by id, or a
 * list of later topics requested with the device's current location.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.location.LocationHelper
import com.dorveria.handshake.common.model.ListResult
import com.dorveria.handshake.common.model.mapper.PagedResponseMapper
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.TopicApi2
import com.dorveria.handshake.model4.EventApplication
import com.dorveria.handshake.model4.TopicDetail2
import rx.Observable
import rx.schedulers.Schedulers

private fun requestTopicPage(id1: String?, id2: String?): Observable<ListResult<EventApplication>> {
    // The response goes through PagedResponseMapper, set up with the header names X-Total-Count
    // and X-Tips, to produce a ListResult.
    return RetrofitClient.getInstance().create(TopicApi2::class.java)
        .getLaterTopics(null, id1, id2)
        .flatMap(PagedResponseMapper("X-Total-Count", "X-Tips"))
        .subscribeOn(Schedulers.io())
}

fun fetchTopicDetail(topicId: String?, id1: String? = null, id2: String? = null): Observable<TopicDetail2> {
    return RetrofitClient.getInstance().create(TopicApi2::class.java)
        .getTopic(null, topicId, id1, id2)
        .subscribeOn(Schedulers.io())
}

fun fetchLocationData(): Observable<ListResult<EventApplication>> {
    // The location pair's first and second values become id1 and id2, and each emitted location
    // starts its own request.
    return LocationHelper.observeLatLng().flatMap { location ->
        requestTopicPage(location.first, location.second)
    }
}
