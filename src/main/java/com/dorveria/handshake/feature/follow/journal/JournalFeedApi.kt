package com.dorveria.handshake.feature.follow.journal

import com.dorveria.handshake.api2.JournalApi
import com.dorveria.handshake.content.model.JournalEntry
import com.dorveria.handshake.content.model.JournalModel
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The journals offered for following (first page of up to 100), each with whether it is liked.
 */
object JournalFeedApi {
    @JvmStatic
    fun fetchJournals(): Observable<List<JournalEntry>> {
        return Mentorflashtalkv2NetManager.getInstance().create(JournalApi::class.java)
            .getJournals(null, 1, 100)
            .subscribeOn(Schedulers.io())
            .map { response ->
                response.body().orEmpty().map { JournalEntry(JournalModel(it.id, it.name, it.isStared)) }
            }
    }
}
