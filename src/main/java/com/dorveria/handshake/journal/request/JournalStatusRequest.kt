package com.dorveria.handshake.journal.request

/**
 * Read-only position, journal id and notification flag bundled together.
 */
class JournalStatusRequest(val position: Int, val journalId: String, val notificationEnabled: Boolean)
