package com.dorveria.handshake.business.meetcard.data.api

import com.dorveria.handshake.meet.model.MeetCard
import com.dorveria.handshake.mentormeetv1.Mentormeetv1NetManager
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The current user's meet card (self introduction) on the meet service: read it, or save an
 * edited one. Requests run on the io scheduler.
 */
object MeetCardApi {

    interface MeetCardService {

        @GET("meet_card")
        fun getMeetCard(@Header("Authorization") authorization: String?): Observable<MeetCard>

        @POST("meet_card")
        fun createMeetCard(@Header("Authorization") authorization: String?, @Body card: MeetCard): Observable<MeetCard>
    }

    private fun service(): MeetCardService = Mentormeetv1NetManager.getInstance().create(MeetCardService::class.java)

    @JvmStatic
    fun getMeetCard(): Observable<MeetCard> = service().getMeetCard(null).subscribeOn(Schedulers.io())

    @JvmStatic
    fun createMeetCard(card: MeetCard): Observable<MeetCard> =
        service().createMeetCard(null, card).subscribeOn(Schedulers.io())
}
