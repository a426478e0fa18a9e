package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The square messages entry at the top of the message list was tapped.
 */
class SquareMessageEntryClickEvent
