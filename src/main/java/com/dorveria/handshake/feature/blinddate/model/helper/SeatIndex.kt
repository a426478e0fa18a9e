package com.dorveria.handshake.feature.blinddate.model.helper

/**
 * Wraps a single index; no range is checked here.
 */
class SeatIndex(val index: Int)
