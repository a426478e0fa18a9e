package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The contact userId was deleted.
 */
class ContactDeletedEvent(val userId: String?)
