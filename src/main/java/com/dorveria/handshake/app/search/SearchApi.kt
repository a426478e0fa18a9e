/*
 * Runs the app's search requests after first fetching the location. Each public function calls
 * GKLocationHelper.retrieveLocation and flatMaps its emission into a network request, passing its
 * first and second values on as the location and owner arguments. Requests use the ApiService
 * created by the Mentorflashtalkv2NetManager instance and are subscribed on the IO scheduler, so
 * the caller chooses where results are observed.
 */
@file:JvmName("SearchApi")

package com.dorveria.handshake.app.search

import com.dorveria.handshake.location.LocationHelper as GKLocationHelper
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.network4.api.ApiService
import com.dorveria.handshake.model4.SearchResult
import rx.Observable
import rx.schedulers.Schedulers

private fun requestFlashtalkSearch(keyword: String, location: String?, owner: String?, page: Int, perPage: Int): Observable<List<SearchResult>> {
    return Mentorflashtalkv2NetManager.getInstance()
            .create(ApiService::class.java)
            .searchTopics(null, keyword, location, owner, page, perPage)
            .subscribeOn(Schedulers.io())
}

private fun requestTopicSearch(keyword: String, type: String, location: String?, owner: String?, page: Int, perPage: Int, parlorOwner: Boolean?): Observable<List<SearchResult>?> {
    return Mentorflashtalkv2NetManager.getInstance()
            .create(ApiService::class.java)
            .searchByType(null, keyword, type, parlorOwner, location, owner, page, perPage)
            .subscribeOn(Schedulers.io())
            .map { parlorList ->
                // Picks the list that matches the requested search type
                when (type) {
                    "signing_topic" -> parlorList?.signingTopics
                    "template_topic" -> parlorList?.templateTopics
                    "parlor" -> parlorList?.parlors
                    "talking_topic" -> parlorList?.talkingTopics
                    else -> null
                }
            }
            .doOnNext {
                // Stamps every result with the type it was searched under. For a type outside the
                // four listed, the mapped list is null and nothing is stamped, so the stream emits
                // null rather than an error.
                it?.forEach { it.searchType = type }
            }
}

fun searchSuggestions(keyword: String, page: Int, perPage: Int): Observable<List<SearchResult>> {
    return GKLocationHelper.retrieveLocation()
            .flatMap {
                // it.first fills the location argument and it.second the owner argument, in that
                // order.
                requestFlashtalkSearch(keyword, it.first, it.second, page, perPage)
            }
}

fun searchParlors(keyword: String, type: String, page: Int, perPage: Int, parlorOwner: Boolean? = null): Observable<List<SearchResult>?> {
    return GKLocationHelper.retrieveLocation()
            .flatMap {
                requestTopicSearch(keyword, type, it.first, it.second, page, perPage, parlorOwner)
            }
}
