package com.dorveria.handshake.journal.request

/**
 * Read-only title with its sort index; limit may be null.
 */
class JournalTitleRequest(val sortIndex: Int, val title: String, val limit: Int?) {
    /** The posting list's id (sortIndex). */
    val pageId: Int
        get() = sortIndex

    /** The feedback text (title). */
    val content: String
        get() = title

    /** The adapter position of the row that sent it (limit). */
    val position: Int?
        get() = limit
}
