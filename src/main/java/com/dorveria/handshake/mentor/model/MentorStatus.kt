package com.dorveria.handshake.mentor.model

/**
 * The setters are private, so outside code can only read these values.
 */
class MentorStatus {
    var id: String? = null
        private set

    var name: String? = null
        private set

    var isEnabled: Boolean = false
        private set
}
