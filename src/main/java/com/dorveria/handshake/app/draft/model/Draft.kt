package com.dorveria.handshake.app.draft.model

/**
 * Unsent text kept for the editor with this id.
 */
class Draft(val id: String) {
    var content: String? = null
}
