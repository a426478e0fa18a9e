package com.dorveria.handshake.module.mute.event

/**
 * The group chatId is found muted for everyone when its state is synced.
 */
class MuteAllSyncEvent(private val chatId: String?) {
    fun getChatId(): String? = chatId
}
