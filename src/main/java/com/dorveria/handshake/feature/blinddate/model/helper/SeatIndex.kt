package com.dorveria.handshake.feature.blinddate.model.helper

/**
 * Wraps a single pageId; no range is checked here.
 */
class SeatIndex(val pageId: Int)
