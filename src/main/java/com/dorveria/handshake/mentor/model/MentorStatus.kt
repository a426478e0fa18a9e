/*
 * Holds a mentor's id, name and enabled flag, which are read-only from outside after construction.
 */
package com.dorveria.handshake.mentor.model

class MentorStatus(id: String? = null, name: String? = null, isEnabled: Boolean = false) {
    var id: String? = id
        private set

    var name: String? = name
        private set

    var isEnabled: Boolean = isEnabled
        private set
}
