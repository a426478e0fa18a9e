package com.dorveria.handshake.feature.blinddate.model.helper

/**
 * Holds one position value; no range is checked here.
 */
class SeatPosition(val position: Int)
