package com.dorveria.handshake.feature.chat.model

/**
 * Pairs a pageId with text that may be null.
 */
class IndexedText(val pageId: Int, val text: String?)
