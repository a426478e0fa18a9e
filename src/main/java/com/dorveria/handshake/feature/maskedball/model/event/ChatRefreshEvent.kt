package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The room lists should be loaded again.
 */
class ChatRefreshEvent
