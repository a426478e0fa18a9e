package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Friends were removed from the friend list.
 */
class FriendListChangedEvent
