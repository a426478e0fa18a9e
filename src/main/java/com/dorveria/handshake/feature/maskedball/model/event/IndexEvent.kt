package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the page index to sign up.
 */
class IndexEvent(val index: Int)
