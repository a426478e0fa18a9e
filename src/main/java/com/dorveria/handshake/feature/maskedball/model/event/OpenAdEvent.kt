package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The open-screen ad closed.
 */
class OpenAdEvent
