package com.dorveria.handshake.feature.meet.controller.util

import com.dorveria.handshake.R
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.module.base.support.format.PriceFormatter

/**
 * Texts of the meet detail status bar: the meet type tag and the line beside it.
 */
object MeetInfoFormatter {

    /**
     * A type without a text gets no tag background either.
     */
    @JvmStatic
    fun getTypeBackgroundRes(type: String?): Int? = if (getTypeText(type) != null) R.drawable.topic_type_bg else null

    @JvmStatic
    fun getTypeText(type: String?): String? = when (type) {
        "offline" -> "线下约见"
        "question" -> "线上问答"
        "voice" -> "语音电话"
        else -> null
    }

    /**
     * The meet's price in yuan, e.g. "¥19.90" for 1990.
     */
    @JvmStatic
    fun getMeetDesc(meet: Meet): String = "¥${PriceFormatter.format(meet.price)}"
}
