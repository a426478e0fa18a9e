package com.dorveria.handshake.component.call.model.event

/**
 * Posted when the current call starts, changes state or ends.
 */
class CallConferenceChangedEvent
