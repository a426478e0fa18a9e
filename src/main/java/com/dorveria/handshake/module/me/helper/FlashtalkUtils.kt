/*
 * Wraps the card endpoints of CardApi: reading the pending counts of three card kinds, claiming
 * one, and sending one against an application id. Each request builds a new service from
 * RetrofitClient and subscribes on the io scheduler. No observeOn is applied, so callers choose
 * the thread that receives results. Display names are mapped to API type strings in two places,
 * which must be kept in step.
 */
package com.dorveria.handshake.module.me.helper

import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.CardApi
import com.dorveria.handshake.model4.ApplicationRequest
import com.dorveria.handshake.model4.CardItem
import com.dorveria.handshake.model4.CardStats
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.TypeRequest
import rx.Observable

object FlashtalkUtils {
/**
 * Missing stats, a missing card entry or a null num all read as 0.
 */
fun getPrimaryCount(card: CardStats?): Int = card?.avatarCard?.num ?: 0

fun getSecondaryCount(card: CardStats?): Int = card?.speakCard?.num ?: 0

fun getTertiaryCount(card: CardStats?): Int =card?.timeCard?.num ?: 0

fun fetchFlashtalkStatus(): Observable<CardStats> {
    val cardService = RetrofitClient.getInstance().create(CardApi::class.java)
    return cardService.getUnreceivedCards(null)
            .subscribeOn(rx.schedulers.Schedulers.io())
}

fun requestCard(cardName: String): Observable<OkFlag> {
    val cardService = RetrofitClient.getInstance().create(CardApi::class.java)

    // Map the displayed card name to its API type
    val typeRequest = TypeRequest()
    // A name outside the three known ones sets a null type, and the request is still sent.
    typeRequest.setType(when (cardName) {
        "头像卡" -> "avatar_card"
        "抢座卡" -> "speak_card"
        "加时卡" -> "time_card"
        else -> null
    })

    return cardService.updateUnreceivedCards(null, typeRequest)
            .subscribeOn(rx.schedulers.Schedulers.io())
}

fun requestApplicationCard(applicationId: String?, cardName: String): Observable<OkFlag> {
    val cardService = RetrofitClient.getInstance().create(CardApi::class.java)

    val applicationRequest = ApplicationRequest()
    applicationRequest.setApplicationId(applicationId)
    applicationRequest.setType(when (cardName) {
        "头像卡" -> "avatar_card"
        "抢座卡" -> "speak_card"
        "加时卡" -> "time_card"
        else -> null
    })

    return cardService.sendUserCard(null, applicationRequest)
            .subscribeOn(rx.schedulers.Schedulers.io())
}

/**
 * Only two of the three card names have a tip; the third name and unknown names give null.
 */
fun getCardTip(item: CardItem?): String? {
    val name = item?.name ?: return null
    return when (name) {
        "头像卡" -> "每局连麦时间超过15分钟，就有机会在结束后获得头像卡"
        "抢座卡" -> "连麦时间超过30分钟，就有机会在该局结束后获得一张抢座卡"
        else -> null
    }
}
}
