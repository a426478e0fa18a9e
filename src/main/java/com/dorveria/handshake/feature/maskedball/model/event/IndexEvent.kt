package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the page pageId to sign up.
 */
class IndexEvent(val pageId: Int)
