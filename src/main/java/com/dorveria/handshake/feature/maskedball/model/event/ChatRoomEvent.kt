package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The chat room of the page fragmentKey was joined: signId is the sign-in, startTime when it
 * starts.
 */
class ChatRoomEvent(val fragmentKey: Int, val signId: String?, val startTime: String?) {
    fun getPageId(): Int = fragmentKey
}
