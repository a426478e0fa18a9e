package com.dorveria.handshake.component.call.model.event

/**
 * Posted each second while a call runs, after the call's duration text was updated.
 */
class CallDurationUpdatedEvent
