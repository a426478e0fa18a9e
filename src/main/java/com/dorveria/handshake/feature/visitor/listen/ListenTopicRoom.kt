/*
 * Party group entry that works out a listen status code from whether it has started and its radio
 * member count, then turns that code into label text.
 */
package com.dorveria.handshake.feature.visitor.listen

import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.model4.PartyGroup

data class ListenTopicRoom(
        val isStarted: Boolean,
        val canListenDate: String? = null)// 可旁听时间
    : PartyGroup() {

    /**
     * Not started is checked before full. A null member count counts as 0, so with max 0 a started
     * room is FULL.
     */
    fun getListenStatus(max: Int): Int = when {
        isStarted.not() -> Status.UPCOMING
        (radioMemberCount ?: 0) >= max -> Status.FULL
        else -> Status.LISTEN
    }

    fun getListenText(status: Int?) = when (status) {
        Status.LISTEN -> "旁听"

        Status.FULL -> "已满"

        // Null when there is no listen time or the formatter returns null, and also for any
        // unknown status.
        Status.UPCOMING -> canListenDate?.let { time ->
            ChatDateFormatter.formatTimeOfDay(time)?.let { date ->
                "${date}可旁听"
            }
        }
        else -> null
    }

    object Status {
        const val UPCOMING = 242 //待旁听
        const val LISTEN = 240 // 旁听中
        const val FULL = 241 // 已满
    }
}
