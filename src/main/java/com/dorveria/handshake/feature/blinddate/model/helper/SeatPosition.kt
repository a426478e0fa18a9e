package com.dorveria.handshake.feature.blinddate.model.helper

/**
 * Holds one pageId value; no range is checked here.
 */
class SeatPosition(val pageId: Int)
