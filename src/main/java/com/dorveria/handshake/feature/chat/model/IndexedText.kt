package com.dorveria.handshake.feature.chat.model

/**
 * Pairs an index with text that may be null.
 */
class IndexedText(val index: Int, val text: String?)
