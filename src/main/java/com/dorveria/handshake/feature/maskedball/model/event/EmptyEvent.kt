/*
 * Empty class with no fields, so its type is all it carries.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class EmptyEvent {
}
