package com.dorveria.handshake.module.mute.event

/**
 * Everyone in the group chatId was muted.
 */
class MuteAllEvent(private val chatId: String?) {
    fun getChatId(): String? = chatId
}
