/*
 * Extension helpers read custom attributes stored on Hyphenate chat messages. They also turn paid
 * applications, captain entries and room members into PopupChatMember values, returning null
 * whenever no chat id is present.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.popup.model.PopupChatMember
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.model3.PaidApplication
import com.dorveria.handshake.model3.RoomMemberInfo as RoomMember
import kotlin.random.Random

fun EMMessage.getFromEmChatId(): String? {
    return getStringAttribute("gk_from_emchat_id", null)
}

fun EMMessage.getEmChatId(): String? {
    return getStringAttribute("gk_emchat_id", null)
}

fun EMMessage.isGiftMessage(): Boolean {
    return isSysInfoMessage() && getBooleanAttribute(
        "gk_is_gift",
        false
    )
}

/**
 * A system-info message is a text message whose conference-op attribute equals the sysinfo marker,
 * and gift messages are the ones among these also flagged as gifts.
 */
fun EMMessage.isSysInfoMessage() = type == EMMessage.Type.TXT
        && getStringAttribute("gk_conference_op", null) == "gk_sysinfo"

// Picks one of the default member avatars at random.
fun getRandomAvatarRes() = when (Random.nextInt(3)) {
    // nextInt(3) yields 0, 1 or 2, and 0 falls to else, so each drawable has equal odds.
    1 -> R.drawable.member_list_avatar_id_3
    2 -> R.drawable.member_list_avatar_id_4
    else -> R.drawable.member_list_avatar_id_2
}

fun PaidApplication.toCrowdMember(): PopupChatMember? {
    val emChatId = userInfo?.emchatId
    if (emChatId.isNullOrEmpty()) {
        return null
    }
    return PopupChatMember(
        userId = userId,
        emChatId = emChatId,
        nickname = userInfo?.nickname,
        avatar = userInfo?.avatar,
        role = "crowd",
    )
}

fun CaptainItem.toCaptainMember(): PopupChatMember? {
    // The property is copied into a local so the empty check smart-casts it, and the captain id
    // serves as the chat id with no user id or nickname.
    val captainId = captainId
    if (captainId.isNullOrEmpty()) {
        return null
    }
    return PopupChatMember(
        userId = null,
        emChatId = captainId,
        nickname = null,
        avatar = captainAvatar,
        role = "captain",
    )
}

/**
 * RoomMember aliases the model3 RoomMemberInfo because this package declares its own class of that
 * name, and the member keeps its existing role.
 */
fun RoomMember.toConversationMember(): PopupChatMember? {
    val emchatId = userInfo?.emchatId
    if (emchatId.isNullOrEmpty()) {
        return null
    }
    return PopupChatMember(
        userId = userId,
        emChatId = emchatId,
        nickname = userInfo?.nickname,
        avatar = userInfo?.avatar,
        role = role,
    )
}
