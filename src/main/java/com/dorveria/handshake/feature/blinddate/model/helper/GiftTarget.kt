package com.dorveria.handshake.feature.blinddate.model.helper

/**
 * Pairs a position with the receiving user's id; neither is validated.
 */
class GiftTarget(val position: Int, val toUserId: String)
