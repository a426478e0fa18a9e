package com.dorveria.handshake.feature.blinddate.model.helper

/**
 * Pairs a pageId with the receiving user's id; neither is validated.
 */
class GiftTarget(val pageId: Int, val toUserId: String)
