package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The vote bar of the room should be refreshed.
 */
class RefreshVoteBarEvent
