package com.dorveria.handshake.module.mute.event

/**
 * Everyone in the group chatId may speak again.
 */
class UnmuteAllEvent(private val chatId: String?) {
    fun getChatId(): String? = chatId
}
