package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The captain messages entry at the top of the message list was tapped.
 */
class CaptainMessageEntryClickEvent
