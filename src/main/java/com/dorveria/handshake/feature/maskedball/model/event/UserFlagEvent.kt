package com.dorveria.handshake.feature.maskedball.model.event

/**
 * On the page pageId, the row of user userId was checked (isEnabled) or unchecked.
 */
class UserFlagEvent(val pageId: Int, val userId: String, val isEnabled: Boolean)
