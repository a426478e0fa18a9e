/*
 * Field-less class, so an instance carries nothing but its type.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class MarkerEvent {
}
