package com.dorveria.handshake.app.listening.model.event

/**
 * Posted when the user turns out to be listening to a room already.
 */
class ListeningStatusEvent
