package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the apply helper to cancel the application applicationId and sign up instead.
 */
class NameEvent(val applicationId: String?)
