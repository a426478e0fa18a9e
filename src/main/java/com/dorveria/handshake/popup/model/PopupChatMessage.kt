/*
 * Wraps a Hyphenate EMMessage with the sending member, a self flag, gift details and join info for
 * display. Type and attribute checks read straight from the wrapped message, and equals and
 * hashCode cover every constructor field.
 */
package com.dorveria.handshake.popup.model

import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R

/**
 * POJO:会议室中的 EMMessage
 */

class PopupChatMessage(

    var popupChatMember: PopupChatMember? = null,

    val emMessage: EMMessage,

    val isSelf: Boolean = false,

    val giftGiverAvatar: String? = null,

    val giftMsgBg: Int? = null,

    var memberJoinedInfo: NamedChatMember? = null

) {

    val isTextMessage: Boolean
        get() = emMessage.type == EMMessage.Type.TXT

    val isImageMessage: Boolean
        get() = emMessage.type == EMMessage.Type.IMAGE

    /**
     * 是不是外部答主的回复
     */
    fun isStationAnswer(): Boolean {
        // With a null default, a message lacking the attribute never equals the string, so it
        // returns false.
        return emMessage.getStringAttribute("extension_type", null) == "station_answer"
    }

    val isGkSysInfo: Boolean
        get() = emMessage.getStringAttribute("gk_conference_op", null) == "gk_sysinfo"

    fun isFromUser(from: String?): Boolean {
        return emMessage.from == from
    }

    /**
     * Null when no member is attached, so callers must treat null apart from false.
     */
    val captainFlag: Boolean?
        get() = popupChatMember?.isCaptain()

    /**
     * The member fields compare by reference, since PopupChatMember and NamedChatMember don't
     * override equals; both are vars, so reassigning them changes equality and the hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PopupChatMessage) return false

        if (popupChatMember != other.popupChatMember) return false
        if (emMessage != other.emMessage) return false
        if (isSelf != other.isSelf) return false
        if (giftGiverAvatar != other.giftGiverAvatar) return false
        if (giftMsgBg != other.giftMsgBg) return false
        if (memberJoinedInfo != other.memberJoinedInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = popupChatMember?.hashCode() ?: 0
        result = 31 * result + emMessage.hashCode()
        result = 31 * result + (if (isSelf) 1 else 0)
        result = 31 * result + (giftGiverAvatar?.hashCode() ?: 0)
        result = 31 * result + (giftMsgBg?.hashCode() ?: 0)
        result = 31 * result + (memberJoinedInfo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PopupChatMessage(popupChatMember=$popupChatMember, emMessage=$emMessage, isSelf=$isSelf, giftGiverAvatar=$giftGiverAvatar, giftMsgBg=$giftMsgBg, memberJoinedInfo=$memberJoinedInfo)"
    }

    /**
     * Falls back to the silver gift background drawable when no background was given.
     */
    fun getGiftMsgBgResId(): Int {
        return giftMsgBg ?: R.drawable.gk_gift_msg_bg_silver
    }

}
