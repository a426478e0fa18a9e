package com.dorveria.handshake.feature.spy.message

/**
 * 消息视图类型枚举，其 ordinal 用作 RecyclerView 的 viewType。
 */
enum class MessageType {
    /**
     * Each ordinal doubles as a RecyclerView view type, so every entry gets its own holder pool.
     */
    FRIEND_TEXT,              // 朋友文本消息
    FRIEND_IMG,               // 朋友图片消息
    CAPTAIN_TEXT,             // 队长文本消息（当 captainFlag=true）
    SELF_TEXT,                // 自己发送的文本消息
    SELF_IMG,                 // 自己发送的图片消息
    SYS_TEXT,                 // 系统文本消息（gk_conference_op 为 gk_sysinfo）
    UNSUPPORTED,              // 不支持的消息类型（非文本非图片，或带有其他扩展属性的文本）
}
