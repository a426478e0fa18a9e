/*
 * Builds mentor service calls through the shared ApiClient, adding an sa-from header when one is
 * given and running each request on the io scheduler.
 */
package com.dorveria.handshake.mentor.api

import com.dorveria.handshake.network7.ApiClient
import com.dorveria.handshake.network.api3.MentorService
import com.dorveria.handshake.model6.ApiResult
import com.dorveria.handshake.model6.EmptyResponse
import rx.Observable
import rx.schedulers.Schedulers

object MentorApi {

    /**
     * Issues the service's unstarMentor call with a null first argument.
     */
    fun fetchMentorInfo(saFrom: String?, mentorId: String): Observable<EmptyResponse> = ApiClient
            .getInstance()
            .withHeaders(buildSaHeaders(saFrom))
            .create(MentorService::class.java)
            .unstarMentor(null, mentorId)
            .subscribeOn(Schedulers.io())

    fun submitMentorRequest(saFrom: String?, mentorId: String): Observable<ApiResult> = ApiClient
            .getInstance()
            .withHeaders(buildSaHeaders(saFrom))
            .create(MentorService::class.java)
            .starMentor(null, mentorId)
            .subscribeOn(Schedulers.io())

    fun buildSaHeaders(saFrom: String?): HashMap<String, String>? {
        // A null or empty saFrom yields null instead of a map; otherwise the map holds a single
        // sa-from entry.
        if (saFrom.isNullOrEmpty()) {
            return null
        }
        return hashMapOf(Pair("sa-from", saFrom!!))
    }

    fun getClient(saFrom: String?): HashMap<String, String>? = buildSaHeaders(saFrom)
}
