package com.dorveria.handshake.feature.follow.journal

/**
 * A tap on a journal in a follow list: the posting page's id (sourceType), the journal id and
 * whether it asks for a like (true) or an unlike (false).
 */
class JournalEvent(private val sourceType: Int, private val journalId: String, private val isLike: Boolean) {
    fun sourceType(): Int = sourceType

    fun journalId(): String = journalId

    fun isLike(): Boolean = isLike
}
