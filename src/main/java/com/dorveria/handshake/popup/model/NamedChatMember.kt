package com.dorveria.handshake.popup.model

/**
 * 带头像的简单数据
 */
class NamedChatMember(
    val giverAvatar: String?,
    role: String?
) : ChatMemberRole(role)
