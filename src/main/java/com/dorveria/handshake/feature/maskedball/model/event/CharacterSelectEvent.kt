package com.dorveria.handshake.feature.maskedball.model.event

import com.dorveria.handshake.model4.Character

/**
 * A character row was picked in the selector dialog whose hash key is eventFilter; a null
 * character clears the pick.
 */
class CharacterSelectEvent(val eventFilter: Int, val character: Character?)
