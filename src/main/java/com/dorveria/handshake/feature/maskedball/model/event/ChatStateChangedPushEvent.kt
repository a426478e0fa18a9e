package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A push said the state of application applicationId changed.
 */
class ChatStateChangedPushEvent(val applicationId: String?)
