package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The user userId signed in on the page count.
 */
class UserCountEvent(val userId: String?, val count: Int) {
    val fragmentId: Int get() = count
}
