package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.api2.RoomApi
import com.dorveria.handshake.model4.AgreeRequest
import com.dorveria.handshake.network4.RetrofitClient
import rx.Observable
import rx.schedulers.Schedulers

object FlashTalkService {

    /**
     * Answers the offer to become the room's admin: wantForNow agrees or declines. Emits whether
     * the server accepted the answer.
     */
    fun updateRoomStatus(roomId: String, wantForNow: Boolean): Observable<Boolean> {
        val request = AgreeRequest()
        request.setIsAgree(wantForNow)
        return RetrofitClient.getInstance()
                .create(RoomApi::class.java)
                .becomeAdmin(null, roomId, request)
                .map { it?.ok == true }
                .subscribeOn(Schedulers.io())
    }
}
