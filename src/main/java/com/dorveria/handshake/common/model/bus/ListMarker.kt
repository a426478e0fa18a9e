package com.dorveria.handshake.common.model.bus

/**
 * A screen's page state. clear drops what the state holds; a state with nothing to drop keeps
 * this default.
 */
interface ListMarker {
    fun clear() {}
}
