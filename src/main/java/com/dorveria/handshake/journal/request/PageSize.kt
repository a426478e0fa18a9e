package com.dorveria.handshake.journal.request

/**
 * Read-only holder for the hashId of the page that showed the close-notification hint, fixed at construction.
 */
class PageSize(val pageId: Int)
