/*
 * Requests recent news posts for a MessageRequest2 through NewsApi, subscribing on the io
 * scheduler. fetchFlashtalk is the public entry and only delegates to the private builder.
 */
package com.dorveria.handshake.feature.square.view.fragment

import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.NewsApi
import com.dorveria.handshake.model4.MessageRequest2
import com.dorveria.handshake.model4.NewsPost
import rx.Observable
import rx.schedulers.Schedulers

fun fetchFlashtalk(request: MessageRequest2): Observable<NewsPost> {
    return requestFlashtalk(request)
}

private fun requestFlashtalk(request: MessageRequest2): Observable<NewsPost> {
    return RetrofitClient
        .getInstance()
        .create(NewsApi::class.java)
        .fetchRecentNews(null, request)
        .subscribeOn(Schedulers.io())
}
