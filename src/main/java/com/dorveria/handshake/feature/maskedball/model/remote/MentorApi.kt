/*
 * Top-level functions that each return an RxJava 1 Observable for one remote call, subscribed on
 * the io scheduler. Callers choose the observe scheduler. The calls go through three different
 * clients: the boards client, the flashtalkv2 RetrofitClient and the flashtalkv3 RetrofitClient.
 */
package com.dorveria.handshake.feature.maskedball.model.remote

import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.boards.api.BoardApi
import com.dorveria.handshake.boards.model.KeywordSuggestion
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.flashtalkv2.RetrofitClient
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.model4.RoomSessionInfo as Application
import com.dorveria.handshake.network.api2.TestApi
import com.dorveria.handshake.network.api2.TopicApi
import com.dorveria.handshake.model5.TestItem
import com.dorveria.handshake.model5.TopicLabel
import rx.Observable
import rx.schedulers.Schedulers

fun fetchMentorBoards(): Observable<List<KeywordSuggestion>?> = BoardsClient.getInstance()
        .createService(BoardApi::class.java)
        .getTopSearches()
        .subscribeOn(Schedulers.io())
        .map { it?.values }

/**
 * When the user is logged out, no request is made and a single null is emitted.
 */
fun fetchFlashTalkWaiting(): Observable<List<Application>?> = if (UserSession.isLoggedIn()) {
    RetrofitClient.getInstance()
            .create(ApplicationApi::class.java)
            .getFilteredApplications(null, "waiting", null)
            .subscribeOn(Schedulers.io())
} else {
    Observable.just<List<Application>?>(null)
}

/**
 * The name is fully qualified because the imported RetrofitClient is the flashtalkv2 one.
 */
fun fetchFlashTalkV3Status(): Observable<TestItem> = com.dorveria.handshake.flashtalkv3.RetrofitClient
        .getInstance()
        .createService(TestApi::class.java)
        .getNewTestBanner(null)
        .subscribeOn(Schedulers.io())

fun fetchFlashTalkV3List(): Observable<List<TopicLabel>> = com.dorveria.handshake.flashtalkv3.RetrofitClient
        .getInstance()
        .createService(TopicApi::class.java)
        .getTopicsLabels(null)
        .subscribeOn(Schedulers.io())
