/*
 * Immutable holder for one journal id string, fixed at construction.
 */
package com.dorveria.handshake.journal.request

class JournalId(val journalId: String)
