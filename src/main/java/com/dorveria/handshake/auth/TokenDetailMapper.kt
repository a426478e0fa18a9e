/*
 * Turns a raw token Response into either one Pair of body and new-user flag or an error;
 * AuthRepository.retrieveTokenDetail applies it through flatMap.
 */
package com.dorveria.handshake.auth

import com.dorveria.handshake.network.model2.OAuthToken
import com.dorveria.handshake.common.model.Pair
import retrofit2.HttpException
import retrofit2.Response
import rx.Observable
import rx.functions.Func1

object TokenDetailMapper : Func1<Response<OAuthToken>, Observable<Pair<OAuthToken?, Boolean>>> {
    override fun call(tokenDetailResponse: Response<OAuthToken>): Observable<Pair<OAuthToken?, Boolean>> {
        if (tokenDetailResponse.isSuccessful) {
            // The flag is true only when this header equals true ignoring case, so True counts and
            // a missing header gives false.
            val isNewUser = tokenDetailResponse.headers()["is_new_user"]
            return Observable.just(Pair(tokenDetailResponse.body(), "true".equals(isNewUser, ignoreCase = true)))
        }
        return Observable.error(HttpException(tokenDetailResponse))
    }
}
