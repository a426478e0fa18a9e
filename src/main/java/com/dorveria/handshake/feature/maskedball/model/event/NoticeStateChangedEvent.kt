package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The notice state changed and should be applied to the message list.
 */
class NoticeStateChangedEvent
