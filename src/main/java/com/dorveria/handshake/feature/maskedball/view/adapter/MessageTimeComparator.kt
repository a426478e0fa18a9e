/*
 * Orders chat messages ascending by a per-message time that is chosen by who sent each one.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import com.hyphenate.chat.EMMessage

class MessageTimeComparator(private val currentUser: String) :
    Comparator<EMMessage> {

    // Own messages sort by local time, others by server time
    fun sortTime(message: EMMessage): Long {
        return if (message.from == currentUser) message.localTime() else message.msgTime
    }

    override fun compare(o1: EMMessage, o2: EMMessage): Int {
        val s1 = sortTime(o1)
        val s2 = sortTime(o2)
        // Returns -1, 0 or 1, and equal times compare as 0, so a stable sort keeps their prior
        // order.
        return if (s1 < s2) -1 else if (s1 == s2) 0 else 1
    }
}
