/*
 * Fetches a location pair through the location helper and chains it into a ParlorApi topics
 * update, passing the pair's first and second values as the topicId and topic arguments.
 * fetchFlashtalk skips the location step and sends the given values directly. Both public
 * functions only delegate to private ones, and the request is subscribed on the IO scheduler.
 */
package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.location.LocationHelper as GKLocationHelper
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.ParlorApi
import com.dorveria.handshake.model4.ParlorTopics
import rx.Observable
import rx.schedulers.Schedulers

fun fetchLocation(parlorId: String): Observable<ParlorTopics> {
  return requestLocation(parlorId)
}

private fun requestLocation(parlorId: String): Observable<ParlorTopics> {
  // Chains the flashtalk request onto the retrieved location pair.
  return GKLocationHelper.retrieveLocation()
    .flatMap { latLng ->
      fetchFlashtalk(parlorId, latLng.data1, latLng.data2)
    }
}

fun fetchFlashtalk(parlorId: String, topicId: String?, topric: String?): Observable<ParlorTopics> {
  return requestFlashtalk(parlorId, topicId, topric)
}

private fun requestFlashtalk(parlorId: String,
                             topicId: String?,
                             topic: String?): Observable<ParlorTopics> {
  return Mentorflashtalkv2NetManager.getInstance()
    .create(ParlorApi::class.java)
    .updateParlorTopics(null, parlorId, topicId, topic)
    .subscribeOn(Schedulers.io())
}
