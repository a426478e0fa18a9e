package com.dorveria.handshake.biz.journal.data.event

/**
 * An action on a journal row of the list with this pageId: isFollow follows the journal, otherwise
 * it is marked read. Only a confirmed event makes the list fetch the journal again.
 */
class JournalCommentEvent(
    val pageId: Int,
    val journalId: String,
    val isFollow: Boolean,
    val confirmed: Boolean = true
) {
    val hashKey: Int
        get() = pageId
}
