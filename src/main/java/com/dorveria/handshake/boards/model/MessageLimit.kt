/*
 * Gson model of message limits: a word limit per message and a time interval, both null when
 * absent.
 */
package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * MessageLimit
 *
 */
class MessageLimit {

    @SerializedName("per_msg_word_limit")
    internal val perMsgWordLimit: Int? = null
    @SerializedName("time_interval")
    val timeInterval: Int? = null

}
