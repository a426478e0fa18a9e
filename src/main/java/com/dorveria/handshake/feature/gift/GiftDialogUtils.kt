/*
 * Builds the GiftSendRequest for the gift dialog from a room member and an optional user card, and
 * fetches that card over the network. The public methods delegate to private resolvers, so the
 * dialog state and the text getters pick the avatar and the name by the same rules:
 * showPrimaryAsUser wins, then isHello, and otherwise the room member's own fields are used.
 */
package com.dorveria.handshake.feature.gift

import com.dorveria.handshake.greeting.api.GreetStatus2Other
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.gift.view.dialog.GiftSendRequest
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.model4.UserCard2
import rx.Observable
import rx.schedulers.Schedulers

object GiftDialogUtils {
fun fetchUserRecord(userId: String): Observable<UserCard2> {
    return fetchUserRecordObservable(userId)
}

fun buildDialogState(
    roomMember: RoomMember,
    userCard: UserCard2?,
    status: SayHelloStatus?,
    isHello: Boolean,
    showPrimaryAsUser: Boolean
): GiftSendRequest {
    return createDialogState(roomMember, userCard, status, isHello, showPrimaryAsUser)
}

fun getPrimaryText(userCard: UserCard2?, roomMember: RoomMember?, showPrimaryAsUser: Boolean, isHello: Boolean): String? {
    return resolvePrimaryText(userCard, roomMember, showPrimaryAsUser, isHello)
}

fun getSecondaryText(userCard: UserCard2?, roomMember: RoomMember?, showPrimaryAsUser: Boolean, isHello: Boolean): String? {
    return resolveSecondaryText(userCard, roomMember, showPrimaryAsUser, isHello)
}

/**
 * Returns an avatar, not text. It is the card's avatar when either flag is set and the member's
 * avatar otherwise. A null source gives null.
 */
private fun resolvePrimaryText(userCard: UserCard2?, roomMember: RoomMember?, showPrimaryAsUser: Boolean, isHello: Boolean): String? {
    return when {
        showPrimaryAsUser -> userCard?.avatar
        isHello -> userCard?.avatar
        else -> roomMember?.userAvatar
    }
}

/**
 * In hello mode the card nickname is masked. If showPrimaryAsUser is also set, it takes precedence
 * and the nickname is shown in full.
 */
private fun resolveSecondaryText(userCard: UserCard2?, roomMember: RoomMember?, showPrimaryAsUser: Boolean, isHello: Boolean): String? {
    return when {
        showPrimaryAsUser -> userCard?.nickname
        isHello -> userCard?.let { maskName(it) }
        else -> roomMember?.userNickname
    }
}

private fun createDialogState(roomMember: RoomMember, userCard: UserCard2?, status: SayHelloStatus?, isHello: Boolean, showPrimaryAsUser: Boolean): GiftSendRequest {
    val userId = roomMember.userId
    val primaryText = resolvePrimaryText(userCard, roomMember, showPrimaryAsUser, isHello)
    val secondaryText = resolveSecondaryText(userCard, roomMember, showPrimaryAsUser, isHello)
    // With no signed-in account the uid is null.
    val uid = UserSession.instance.account?.uid
    val isSelf = userId == uid
    val profile = roomMember.userProfile
    // In hello mode the passed status is ignored and rebuilt with the member's isHello as enabled
    // and sent fixed to true.
    val helloStatus = if (isHello) SayHelloStatus(roomMember.isHello, true) else status
    return GiftSendRequest(
        userId, isSelf, primaryText, secondaryText, profile, helloStatus,
        GreetStatus2Other(userCard?.hasGreeted, userCard?.isGreeted), userCard?.description,
        userCard?.isGreetedCountStr, userCard?.hasGreetedCountStr
    )
}

/**
 * Keeps only the first character, so the nickname "Alice" becomes "A***". A null or empty nickname
 * returns null.
 */
private fun maskName(userCard: UserCard2): String? {
    val nickname = userCard.nickname
    val firstChar = nickname?.firstOrNull()
    return firstChar?.let { "$it***" }
}

/**
 * Runs on the io scheduler. Subscribers must switch threads before touching views.
 */
private fun fetchUserRecordObservable(userId: String): Observable<UserCard2> {
    return RetrofitClient.getInstance().create(AccountApi::class.java)
        .getAccountById(null, userId)
        .subscribeOn(Schedulers.io())
}
}
