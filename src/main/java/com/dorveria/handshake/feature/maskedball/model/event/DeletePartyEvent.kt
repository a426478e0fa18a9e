package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the page pageId to delete the application applicationId.
 */
class DeletePartyEvent(val pageId: Int, val applicationId: String?)
