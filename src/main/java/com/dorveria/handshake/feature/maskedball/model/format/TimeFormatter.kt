package com.dorveria.handshake.feature.maskedball.model.format

import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter

/**
 * Times shown in list rows: a millisecond time reads like the chat list (clock today, 昨天, or the
 * month and day); a server date string reads as its clock time.
 */
object TimeFormatter {
    fun format(millis: Long?): String? = ChatDateFormatter.formatChatListTime(millis)

    fun format(formattedDate: String): String? = ChatDateFormatter.formatTimeOfDay(formattedDate)
}
