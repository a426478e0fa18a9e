/*
 * Turns a raw Retrofit response of users into a triple of total count, has-more flag and body. A
 * response that is not successful becomes an HttpException error, so the failure reaches the
 * subscriber's error handler.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.model4.UserInfo
import rx.Observable
import rx.functions.Func1
import retrofit2.HttpException
import retrofit2.Response

internal object PageInfoMapper
    : Func1<Response<List<UserInfo>>, Observable<Triple<Int?, Boolean?, List<UserInfo>?>>> {
    override fun call(response: Response<List<UserInfo>>)
        : Observable<Triple<Int?, Boolean?, List<UserInfo>?>> {
        if (response.isSuccessful) {
            var totalCount: Int? = null
            var hasMore: Boolean? = null
            try {
                // A missing or non-numeric X-Total-Count gives null, e.g. "45" becomes 45.
                totalCount = response.headers().get("X-Total-Count")?.toIntOrNull()
            } catch (e: IllegalArgumentException) {
                // do nothing
            }
            try {
                // Only a header value of exactly 1 means true; "0", other text or no header gives
                // false, so the flag is not null here.
                hasMore = (response.headers().get("Has-More")?.toIntOrNull() == 1)
            } catch (e: IllegalArgumentException) {
                // do nothing
            }
            return Observable.just(Triple(totalCount, hasMore, response.body()))
        }
        else {
            return Observable.error(HttpException(response))
        }
    }
}
