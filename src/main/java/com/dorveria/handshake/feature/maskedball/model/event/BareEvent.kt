/*
 * Stateless empty class; an instance holds no data beyond its type.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class BareEvent {
}
