package com.dorveria.handshake.biz.journal.data.event

/**
 * Posted after the journal with this id was marked read and leaves the unread list.
 */
class JournalRemoveEvent(val journalId: String)
