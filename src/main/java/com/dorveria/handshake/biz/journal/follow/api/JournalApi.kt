/*
 * Star and unstar requests on the api2 journal service. Both get the service through service(),
 * pass null as its first argument and subscribe on the io scheduler.
 */
package com.dorveria.handshake.biz.journal.follow.api

import com.dorveria.handshake.api.model.ReportResult
import com.dorveria.handshake.api2.JournalApi as JournalService
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Liking a journal stars it; unliking unstars it.
 */
object JournalApi {
    /**
     * The service is fetched from Mentorflashtalkv2NetManager on every call rather than kept in a
     * field.
     */
    private fun service(): JournalService =
        Mentorflashtalkv2NetManager.getInstance().create(JournalService::class.java)

    @JvmStatic
    fun like(journalId: String): Observable<ReportResult> =
        service().starJournalResult(null, journalId).subscribeOn(Schedulers.io())

    @JvmStatic
    fun unlike(journalId: String): Observable<ReportResult> =
        service().unstarJournalResult(null, journalId).subscribeOn(Schedulers.io())
}
