package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A cafe chat of sessionId between userId and peerId ended or changed.
 */
class CafeChatEvent(val sessionId: String?, val userId: String?, val peerId: String?)
