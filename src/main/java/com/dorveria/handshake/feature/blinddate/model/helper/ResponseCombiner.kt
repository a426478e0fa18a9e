/*
 * Zip function for requestGifts that packs the gift response, coin quota and member info into one
 * Triple, in that order.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.dorveria.handshake.billing.model.QuotaInfo
import com.dorveria.handshake.gift.model.Gift
import retrofit2.Response
import rx.functions.Func3

internal object ResponseCombiner : Func3<Response<List<Gift>>, QuotaInfo,
    RoomMemberInfo, Triple<Response<List<Gift>>, QuotaInfo, RoomMemberInfo>> {

    /**
     * Performs no checks or conversion; the destructuring in requestGifts depends on this order.
     */
    override fun call(giftsResponse: Response<List<Gift>>, coinCount: QuotaInfo,
        callback: RoomMemberInfo): Triple<Response<List<Gift>>, QuotaInfo, RoomMemberInfo> {
        return Triple(giftsResponse, coinCount, callback)
    }
}
