package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A notice row of the message list was tapped.
 */
class NoticeClickEvent
