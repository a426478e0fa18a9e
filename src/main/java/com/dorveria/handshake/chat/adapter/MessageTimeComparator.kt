/*
 * Orders messages oldest first, timing your own messages by local time and others by server time.
 */
package com.dorveria.handshake.chat.adapter

import com.hyphenate.chat.EMMessage

/**
 * 消息时间比较器
 */
class MessageTimeComparator(private val currentHXId: String) : Comparator<EMMessage> {

    fun EMMessage.value(): Long {
        return if (from == currentHXId) {
            // 自己发出的消息使用本地时间
            localTime()
        } else {
            // 收到的消息使用服务器时间
            msgTime
        }
    }

    override fun compare(msg1: EMMessage, msg2: EMMessage): Int {
        val t1 = msg1.value()
        val t2 = msg2.value()
        // Compares the values directly rather than subtracting them, so a large Long gap cannot
        // overflow an Int result.
        return if (t1 < t2) -1 else if (t1 == t2) 0 else 1
    }
}
