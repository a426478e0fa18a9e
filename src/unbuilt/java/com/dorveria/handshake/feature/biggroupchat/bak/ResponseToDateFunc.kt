/*
 * Turns a raw application HTTP response into a pair of the parsed body and the server's Date
 * header. A non-success status becomes an error stream instead, so downstream error handlers run.
 */
package com.dorveria.handshake.feature.biggroupchat.bak

import com.dorveria.handshake.common.model.Pair as ListWithTag
import com.dorveria.handshake.mentorflashtalk.model.ApplicationDetail
import java.util.Date
import rx.Observable
import rx.functions.Func1
import retrofit2.HttpException
import retrofit2.Response

internal object ResponseToDateFunc : Func1<Response<ApplicationDetail>, Observable<ListWithTag<ApplicationDetail?, Date?>>> {
    override fun call(response: Response<ApplicationDetail>): Observable<ListWithTag<ApplicationDetail?, Date?>> {
        return if (response.isSuccessful) {
            // A missing Date header gives null, and startCountdown then falls back to the device
            // clock.
            val date = response.headers().getDate("Date")
            Observable.just(ListWithTag<ApplicationDetail?, Date?>(response.body(), date))
        } else {
            Observable.error(HttpException(response))
        }
    }
}
