package com.dorveria.handshake.biz.journal.data.event

/**
 * Posted after the journal with this id was followed.
 */
class JournalFollowEvent(val journalId: String)
