package com.dorveria.handshake.journal.request

/**
 * Read-only position, journal id and notification flag bundled together.
 */
class JournalStatusRequest(val position: Int, val journalId: String, val notificationEnabled: Boolean) {
    /** The posting list's id (position), as list screens compare it with their hashKey. */
    val hashKey: Int
        get() = position

    /** The posting list's id (position), as list screens compare it with their pageId. */
    val pageId: Int
        get() = position

    /** Whether the journal is starred (notificationEnabled), i.e. the tap confirms an unstar. */
    val confirmed: Boolean
        get() = notificationEnabled

    /** The same flag as confirmed: a starred journal is followed, so the tap unfollows it. */
    val isFollow: Boolean
        get() = notificationEnabled
}
