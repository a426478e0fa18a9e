package com.dorveria.handshake.groupchat.model

/**
 * Both pageId and label may be null, so readers must handle either missing.
 */
class NumberLabel(val pageId: Int?, val label: String?)
