package com.dorveria.handshake.profile.event

/**
 * 功能机构：修改用户昵称的事件
 */
data class ModifyNickNameEvent(
    val nickName: String?,
    val eventFilter: Int?
)
