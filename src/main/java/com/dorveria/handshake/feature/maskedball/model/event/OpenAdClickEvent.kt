package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The open-screen ad was tapped.
 */
class OpenAdClickEvent
