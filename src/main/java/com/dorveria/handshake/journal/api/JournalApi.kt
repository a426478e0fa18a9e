/*
 * Wraps journal endpoints as RxJava Observables, each built through
 * Mentorflashtalkv2NetManager.getInstance().create and subscribed on the io scheduler. The request
 * runs off the caller's thread, and results also arrive on that io thread unless the caller adds
 * observeOn. Every call passes null as the first endpoint argument.
 */
package com.dorveria.handshake.journal.api

import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.JournalApi
import com.dorveria.handshake.api2.SuggestApi
import com.dorveria.handshake.model4.ContentRequest
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.UserCard
import retrofit2.Response
import rx.Observable
import rx.schedulers.Schedulers

fun fetchJournals(xDebug: Int?, xLocation: Int?): Observable<List<UserCard>> {
    return Mentorflashtalkv2NetManager.getInstance().create(JournalApi::class.java)
        .getMyJournals(null, xDebug, xLocation)
        .subscribeOn(Schedulers.io())
}

fun createJournal(content: String): Observable<OkFlag> {
    return Mentorflashtalkv2NetManager.getInstance().create(SuggestApi::class.java)
        .postSuggestion(null, ContentRequest().apply { setContent(content) })
        .subscribeOn(Schedulers.io())
}

/**
 * Calls the starJournal endpoint for the id and emits its OkFlag.
 */
fun fetchJournalDetail(journalId: String): Observable<OkFlag> {
    return Mentorflashtalkv2NetManager.getInstance().create(JournalApi::class.java)
        .starJournal(null, journalId)
        .subscribeOn(Schedulers.io())
}

/**
 * Calls unstarJournal for the id.
 */
fun deleteJournal(journalId: String): Observable<OkFlag> {
    return Mentorflashtalkv2NetManager.getInstance().create(JournalApi::class.java)
        .unstarJournal(null, journalId)
        .subscribeOn(Schedulers.io())
}

/**
 * A null pagedState sends both page and page size as null; the Response wrapper keeps the HTTP
 * status and headers.
 */
fun fetchJournalPage(pagedState: PagedState<UserCard>?, isRefresh: Boolean): Observable<Response<List<UserCard>>> {
    return Mentorflashtalkv2NetManager.getInstance().create(JournalApi::class.java)
        .getJournals(null, pagedState?.nextPage(isRefresh), pagedState?.pageSize)
        .subscribeOn(Schedulers.io())
}
