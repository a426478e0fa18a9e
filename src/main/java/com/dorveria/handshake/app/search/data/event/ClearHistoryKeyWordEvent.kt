package com.dorveria.handshake.app.search.data.event

/**
 * Asks the search page with this key to clear its keyword history.
 */
class ClearHistoryKeyWordEvent(val key: Int)
