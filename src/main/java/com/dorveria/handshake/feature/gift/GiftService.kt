/*
 * Wraps the gift and wallet endpoints as Observables subscribed on the io scheduler, so callers
 * must switch threads for the UI. The raw greeting check is also exposed, and fetchSayHelloStatus
 * converts its numeric status into this package's SayHelloStatus.
 */
package com.dorveria.handshake.feature.gift

import com.dorveria.handshake.gift.GiftClient
import com.dorveria.handshake.gift.api.GiftApi
import com.dorveria.handshake.gift.model.Gift
import com.dorveria.handshake.gift.model.GiftRequest
import com.dorveria.handshake.gift.model.OkResponse
import com.dorveria.handshake.gift.model.SayHelloStatus as SayHelloInfo
import com.dorveria.handshake.wallet.WalletClient
import com.dorveria.handshake.wallet.api.WalletApi
import com.dorveria.handshake.billing.model.QuotaInfo
import retrofit2.Response
import rx.Observable
import rx.schedulers.Schedulers

object GiftService {
fun fetchGifts(): Observable<Response<List<Gift>>> {
    return GiftClient.getInstance().createService(GiftApi::class.java)
        .getGiftsResponse(null, null, null)
        .subscribeOn(Schedulers.io())
}

fun fetchCoinAccount(): Observable<QuotaInfo> {
    return WalletClient.getInstance().createService(WalletApi::class.java)
        .getBalance(null)
        .subscribeOn(Schedulers.io())
}

/**
 * Status 2 gives enabled=true, and status 1 gives sent=true. For example, 1 maps to (false, true).
 * Any other value, or a null info, gives (false, false).
 */
fun fetchSayHelloStatus(roomId: String, userId: String): Observable<SayHelloStatus> {
    return fetchSayHelloStatusRaw(roomId, userId)
        .map { info ->
            SayHelloStatus(info?.status == 2, info?.status == 1)
        }
}

fun fetchSayHelloStatusRaw(roomId: String, userId: String): Observable<SayHelloInfo> {
    return GiftClient.getInstance()
        .createService(GiftApi::class.java)
        .checkSayHello(null, roomId, userId)
        .subscribeOn(Schedulers.io())
}

fun purchaseGift(giftId: String, purchaseGift: GiftRequest): Observable<OkResponse> {
    return GiftClient.getInstance()
        .createService(GiftApi::class.java)
        .purchaseGift(null, null, giftId, purchaseGift)
        .subscribeOn(Schedulers.io())
}
}
