package com.dorveria.handshake.feature.follow.journal

import com.dorveria.handshake.content.model.JournalEntry

/**
 * The follow-journal grid's cells and the journals whose like or unlike request is under way.
 */
class JournalStore {
    private val entries = ArrayList<JournalEntry>()
    private val pending = HashSet<String>()

    val size: Int
        get() = entries.size

    fun getItem(position: Int): JournalEntry? = entries.getOrNull(position)

    fun setJournals(journals: List<JournalEntry>?) {
        entries.clear()
        journals?.let { entries.addAll(it) }
    }

    fun isPending(journalId: String): Boolean = journalId in pending

    fun addPending(journalId: String) {
        pending.add(journalId)
    }

    fun removePending(journalId: String) {
        pending.remove(journalId)
    }

    /** Ends the request and marks the journal liked; its position, or null when not listed. */
    fun markLiked(journalId: String): Int? = mark(journalId, true)

    fun markUnliked(journalId: String): Int? = mark(journalId, false)

    private fun mark(journalId: String, liked: Boolean): Int? {
        pending.remove(journalId)
        val position = entries.indexOfFirst { it.journal?.id() == journalId }
        if (position < 0) return null
        entries[position].journal?.setLiked(liked)
        return position
    }
}
