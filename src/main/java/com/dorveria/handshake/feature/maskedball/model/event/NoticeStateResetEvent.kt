package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The notice state was reset.
 */
class NoticeStateResetEvent
