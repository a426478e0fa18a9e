/*
 * Converts SpyUser and CaptainItem into PopupChatMember and returns null when the chat id would be
 * null or empty, so SpyMatchCache skips that item.
 */
package com.dorveria.handshake.feature.spy.model

import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.popup.model.PopupChatMember

object SpyMessageMapper {

    fun fromUser(user: SpyUser): PopupChatMember? {
        return buildUser(user)
    }

    fun fromRoom(captain: CaptainItem): PopupChatMember? {
        return buildRoom(captain)
    }

    private fun buildUser(user: SpyUser): PopupChatMember? {
        val emchatId = user.emchatId
        // SpyUser also has userNickname and userAvatar, but only nickname and avatar are copied.
        if (emchatId.isNullOrEmpty()) {
            return null
        }

        return PopupChatMember(
            userId = user.userId,
            emChatId = emchatId,
            nickname = user.nickname,
            avatar = user.avatar
        )
    }

    private fun buildRoom(captain: CaptainItem): PopupChatMember? {
        val captainId = captain.captainId
        if (captainId.isNullOrEmpty()) {
            return null
        }

        // These arguments are positional, unlike the named ones in buildUser, so they depend on
        // PopupChatMember's parameter order.
        return PopupChatMember(
            null,
            captainId,
            null,
            captain.captainAvatar,
            "captain"
        )

    }
}
