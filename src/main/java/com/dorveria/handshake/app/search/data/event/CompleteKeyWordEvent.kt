package com.dorveria.handshake.app.search.data.event

/**
 * Asks the search page with this key to put keyWord into its search box.
 */
class CompleteKeyWordEvent(val key: Int, val keyWord: String?)
