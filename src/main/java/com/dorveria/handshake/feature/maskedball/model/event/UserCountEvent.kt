package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The application applicationId signed in on the page pageId.
 */
class UserCountEvent(val applicationId: String?, val pageId: Int)
