package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks to show a dialog with title and content.
 */
class IdPairEvent(val title: String?, val content: String?)
