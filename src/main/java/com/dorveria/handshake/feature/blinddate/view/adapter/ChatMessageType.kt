package com.dorveria.handshake.feature.blinddate.view.adapter

/**
 * 聊天消息类型
 */
internal enum class ChatMessageType {
    /** 好友，文本消息 */
    FRIEND_TEXT,
    /** 好友，图片消息 */
    FRIEND_IMG,
    /** 队长，文本消息 */
    CAPTAIN_TEXT,
    /** 自己，文本消息 */
    SELF_TEXT,
    /** 自己，图片消息 */
    SELF_IMG,
    /** 系统，文本消息 */
    SYS_TEXT,
    /** 礼物消息 */
    GIFT,
    /** 不支持的消息类型 */
    UNSUPPORTED
}
