/*
 * No members are declared, so an instance holds nothing beyond its type.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class SignalEvent {
}
