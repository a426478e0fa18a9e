/*
 * Builds the Retrofit service for the recommendation endpoints. loadKols fetches the people to
 * show, and followKols posts the chosen ids in a UserIdsRequest. Both pass a null Authorization
 * header, which Retrofit leaves out, and both subscribe on the io scheduler.
 */
package com.dorveria.handshake.feature.follow.kol

import com.dorveria.handshake.api.model.RecommendedKol
import com.dorveria.handshake.api.model.ReportResult
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.model5.UserIdsRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The people recommended for following, and following the chosen ones.
 */
object FollowKolApi {
    /**
     * A new service instance is created on every call.
     */
    private fun service(): KolService =
        Mentorflashtalkv2NetManager.getInstance().create(KolService::class.java)

    @JvmStatic
    fun loadKols(): Observable<List<RecommendedKol>> =
        service().getRecommendedKols(null).subscribeOn(Schedulers.io())

    /**
     * The set's iteration order becomes the list order; an empty set posts an empty list.
     */
    @JvmStatic
    fun followKols(userIds: Set<String>): Observable<ReportResult> =
        service().followKols(null, UserIdsRequest().apply { setUserIds(userIds.toList()) })
            .subscribeOn(Schedulers.io())

    interface KolService {
        @GET("kols/recommended")
        fun getRecommendedKols(@Header("Authorization") authorization: String?): Observable<List<RecommendedKol>>

        @POST("kols/follow")
        fun followKols(@Header("Authorization") authorization: String?, @Body body: UserIdsRequest): Observable<ReportResult>
    }
}
