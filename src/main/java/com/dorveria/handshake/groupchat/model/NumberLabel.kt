package com.dorveria.handshake.groupchat.model

/**
 * Both count and label may be null, so readers must handle either missing.
 */
class NumberLabel(val count: Int?, val label: String?)
