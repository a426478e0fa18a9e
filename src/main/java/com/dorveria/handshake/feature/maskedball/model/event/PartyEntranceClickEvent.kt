package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A party entrance of the home page was tapped; type is the entrance kind.
 */
class PartyEntranceClickEvent(val type: String?)
