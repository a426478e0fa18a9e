package com.dorveria.handshake.base.feeding.model.event

/**
 * Asks for the feeding (gift) step that unlocks saying hello to the author of hello helloId.
 */
class HelloRequestEvent(val helloId: Int)
