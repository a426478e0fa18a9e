package com.dorveria.handshake.content.model

/**
 * One cell of the follow-journal grid: a journal, or, without one, a row spanning the full width.
 */
class JournalEntry(val journal: JournalModel?) {
    fun isFullSpan(): Boolean = journal == null
}
