/*
 * Pairs another user's id with a GreetStatus2Other and a scene string.
 */
package com.dorveria.handshake.greeting.api

data class GreetStatus2OtherChangedEvent(
        val otherUserId: String,
        val greetStatus2Other: GreetStatus2Other,
        val scene: String
) {
    companion object
}
