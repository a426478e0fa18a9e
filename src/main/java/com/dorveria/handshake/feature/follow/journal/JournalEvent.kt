package com.dorveria.handshake.feature.follow.journal

/**
 * A tap on a journal in a follow list: the posting page's id (pageId), the journal id and
 * whether it asks for a like (true) or an unlike (false).
 */
class JournalEvent(private val pageId: Int, private val journalId: String, private val isLike: Boolean) {
    fun pageId(): Int = pageId

    fun journalId(): String = journalId

    fun isLike(): Boolean = isLike
}
