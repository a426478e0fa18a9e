package com.dorveria.handshake.journal.request

/**
 * Read-only holder for one page index, fixed at construction.
 */
class PageIndex(val index: Int) {
    /** The posting list's id (index). */
    val pageId: Int
        get() = index
}
