package com.dorveria.handshake.journal.request

/**
 * Read-only title with its sort index; limit may be null.
 */
class JournalTitleRequest(val sortIndex: Int, val title: String, val limit: Int?)
