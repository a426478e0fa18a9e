/*
 * Wraps the journal service so each list call returns an Observable whose request runs on the IO
 * scheduler, leaving the observing thread to the caller. Every call fetches the service from the
 * net manager when it is made, and the caller subscribes to start the request.
 */
package com.dorveria.handshake.modules.journal.data.api

import com.dorveria.handshake.api.model.ReportResult
import com.dorveria.handshake.api2.JournalApi as JournalService
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.journal.api.createJournal
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.UserCard
import retrofit2.Response
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Journal list requests: a page of journals, following (unstarring a starred one) or marking one
 * (starring it), and sending feedback.
 */
object JournalApi {
    /**
     * Built on each call rather than kept in a field, so every request uses whatever the net
     * manager creates at that moment.
     */
    private fun service(): JournalService =
        Mentorflashtalkv2NetManager.getInstance().create(JournalService::class.java)

    /**
     * The page number comes from the pager, and isRefresh decides which page that is. Without a
     * pager, both page and per_page are null, and Retrofit leaves null query values out of the
     * URL.
     */
    @JvmStatic
    fun getJournals(pager: PagerHelper<UserCard>?, isRefresh: Boolean): Observable<Response<List<UserCard>>> =
        service().getJournals(null, pager?.getPage(isRefresh), pager?.pageSize).subscribeOn(Schedulers.io())

    /**
     * Sends the unstar request for this journal id and returns the report result.
     */
    @JvmStatic
    fun follow(journalId: String): Observable<ReportResult> =
        service().unstarJournalResult(null, journalId).subscribeOn(Schedulers.io())

    @JvmStatic
    fun markRead(journalId: String): Observable<ReportResult> =
        service().starJournalResult(null, journalId).subscribeOn(Schedulers.io())

    /**
     * Passes the content straight to createJournal, which decides the threading itself.
     */
    @JvmStatic
    fun submitFeedback(content: String): Observable<OkFlag> = createJournal(content)
}
