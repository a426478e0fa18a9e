/*
 * Pairs a successful chat-room response body with its HTTP Date header, the same shape
 * ZipWithStatus takes; a response that is not successful becomes an HttpException error.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.model4.ChatRoomDetail
import java.util.Date
import rx.Observable
import rx.functions.Func1
import retrofit2.HttpException
import retrofit2.Response

internal object ResponseDateMapper : Func1<Response<ChatRoomDetail>, Observable<Pair<ChatRoomDetail?, Date?>>> {
    override fun call(response: Response<ChatRoomDetail>): Observable<Pair<ChatRoomDetail?, Date?>> {
        if (response.isSuccessful) {
            // OkHttp's getDate gives null when the header is absent or can't be parsed.
            val dateStr = response.headers().getDate("Date")
            return Observable.just(Pair(response.body(), dateStr))
        } else {
            return Observable.error(HttpException(response))
        }
    }
}
