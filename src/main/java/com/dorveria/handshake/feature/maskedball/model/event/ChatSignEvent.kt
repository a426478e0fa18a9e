package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the chat state page fragmentKey to show the sign-in info.
 */
class ChatSignEvent(val fragmentKey: Any?)
