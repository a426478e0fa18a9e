package com.dorveria.handshake.app.search.data.event

/**
 * Asks the search page with this key to drop keyWord from its history.
 */
class RemoveHistoryKeyWordEvent(val key: Int, val keyWord: String?)
