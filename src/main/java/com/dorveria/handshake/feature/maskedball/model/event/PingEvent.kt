/*
 * Empty class whose instances hold no state, only their type.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class PingEvent {
}
