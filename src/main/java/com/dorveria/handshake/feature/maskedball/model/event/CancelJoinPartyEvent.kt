package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the application page pageId to cancel its sign-up, after the user confirmed it.
 */
class CancelJoinPartyEvent(val pageId: Int)
