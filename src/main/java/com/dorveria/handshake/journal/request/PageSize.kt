package com.dorveria.handshake.journal.request

/**
 * Read-only holder for one page size, fixed at construction.
 */
class PageSize(val size: Int)
