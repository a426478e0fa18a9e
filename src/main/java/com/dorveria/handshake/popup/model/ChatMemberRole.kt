package com.dorveria.handshake.popup.model

/**
 * 包含角色的成员基类
 */
open class ChatMemberRole(val role: String?) {

    /**
     * 是不是队长
     */
    fun isCaptain(): Boolean = role == "captain"

    /**
     * 是不是嘉宾
     */
    fun isGuest(): Boolean = role == "guest"

    /**
     * 是不是特邀专家
     */
    fun isSpecialGuest(): Boolean = role == "special_guest"

    /**
     * 是不是旁听
     */
    fun isCrowd(): Boolean = role == "crowd"

    /**
     * 是不是红娘
     */
    fun isCupid(): Boolean = role == "cupid"
}
