/*
 * Wraps the api2 journal service from Mentorflashtalkv2NetManager in two calls. Each passes null
 * as the service's first argument and subscribes on the io scheduler.
 */
package com.dorveria.handshake.biz.journal.data.helper

import com.dorveria.handshake.api.model.ReportResult
import com.dorveria.handshake.api2.JournalApi as JournalService
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.model4.UserCard
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The user's own journals: one page of them, and taking one off the list (unstarring it).
 */
object JournalApi {
    /**
     * page and perPage may be null; they go to getMyJournals unchanged.
     */
    @JvmStatic
    fun fetchJournals(page: Int?, perPage: Int?): Observable<List<UserCard>> {
        return Mentorflashtalkv2NetManager.getInstance().create(JournalService::class.java)
            .getMyJournals(null, page, perPage)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Sends the unstar request for journalId and returns the service's ReportResult.
     */
    @JvmStatic
    fun fetchJournal(journalId: String): Observable<ReportResult> {
        return Mentorflashtalkv2NetManager.getInstance().create(JournalService::class.java)
            .unstarJournalResult(null, journalId)
            .subscribeOn(Schedulers.io())
    }
}
