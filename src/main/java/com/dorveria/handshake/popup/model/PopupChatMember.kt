/*
 * Room member with user id, chat id, nickname, avatar and role; getDisplayNickname adds a suffix
 * only for crowd members.
 */
package com.dorveria.handshake.popup.model

/**
 * POJO：主题电台的组件成员
 */

class PopupChatMember(
    val userId: String?,
    val emChatId: String,
    val nickname: String?,
    val avatar: String?,
    role: String? = null
) : ChatMemberRole(role) {

    /**
     * 用于界面显示的 nickname，旁听是 nickname + （旁听）
     */
    fun getDisplayNickname(): String? {
        val result: String?
        if (isCrowd()) {
            // A crowd member without a nickname yields null rather than the bare suffix.
            result = if (nickname != null) "$nickname（旁听）" else null
        } else {
            result = nickname
        }
        return result
    }

}
