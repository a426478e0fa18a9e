/*
 * Empty class with no fields; an instance carries only its type.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class TriggerEvent {
}
