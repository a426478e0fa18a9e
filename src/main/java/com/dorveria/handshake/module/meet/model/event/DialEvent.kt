package com.dorveria.handshake.module.meet.model.event

/**
 * The user confirmed a privacy-masked call from the screen with this id.
 */
class DialEvent(val sourcePageId: Int)
