package com.dorveria.handshake.feature.blinddate.model.helper

import com.dorveria.handshake.api2.CardApi
import com.dorveria.handshake.model2.OkResponse
import com.dorveria.handshake.model4.CardStats
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.network4.RetrofitClient
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Blind-date room requests: adding time to a room and reading the user's cards.
 */
object BlindDateNetApi {

    /** Extends the room's duration (uses a time card). */
    @JvmStatic
    fun fetchRoom(roomId: String): Observable<OkResponse> {
        return ApiClient.getInstance().createService(RoomApi::class.java)
            .updateDuration(null, roomId)
            .subscribeOn(Schedulers.io())
    }

    /** The cards the user holds, time cards included. */
    @JvmStatic
    fun fetchFlashTalks(): Observable<CardStats> {
        return RetrofitClient.getInstance().create(CardApi::class.java)
            .getReceivedCards(null, null, null)
            .subscribeOn(Schedulers.io())
    }
}
