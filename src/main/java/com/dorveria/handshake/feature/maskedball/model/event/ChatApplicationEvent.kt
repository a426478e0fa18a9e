package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The application applicationId changed and should be fetched again.
 */
class ChatApplicationEvent(val applicationId: String?)
