package com.dorveria.handshake.modules.journal.data.event

/**
 * A journal list row needs a login first; pageId is the list's id.
 */
class JournalLoginRequiredEvent(val pageId: Int)
