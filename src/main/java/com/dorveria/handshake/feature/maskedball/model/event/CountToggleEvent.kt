package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The "show my joined topics to friends" box of page hashId was toggled to isChecked.
 */
class CountToggleEvent(val isChecked: Boolean, val hashId: Int)
