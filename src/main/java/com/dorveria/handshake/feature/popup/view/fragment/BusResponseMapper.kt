/*
 * Turns a bus HTTP response into a PopupChatBus, attaching the time left until the bus ends.
 */
package com.dorveria.handshake.feature.popup.view.fragment

import com.dorveria.handshake.popup.model.PopupChatBus
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.api.model.RideSession
import retrofit2.HttpException
import retrofit2.Response
import rx.functions.Func1

internal object BusResponseMapper : Func1<Response<RideSession?>, PopupChatBus?> {
    override fun call(response: Response<RideSession?>): PopupChatBus? {
        // A failed status throws, so the error travels through the stream and fails any zip built
        // on it.
        if (!response.isSuccessful) {
            throw IllegalStateException(HttpException(response).toString())
        }
        val bus = response.body() ?: return null
        val serverTime = response.headers().getDate("Date")?.time
        val end = bus.getDateEnd()?.let { DateUtils.parseIsoTimeWithMillis(it) }
        // Both times are epoch milliseconds taken from the server, so the device clock has no
        // effect: Date 10:00:00 and end 10:05:00 give 300000; either one missing gives null.
        val remaining = if (serverTime != null && end != null) end - serverTime else null
        return PopupChatBus(bus, remaining)
    }
}
