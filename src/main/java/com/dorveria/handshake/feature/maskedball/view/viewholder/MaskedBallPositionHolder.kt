package com.dorveria.handshake.feature.maskedball.view.viewholder

/**
 * Wraps the pageId of the page it is meant for.
 */
class MaskedBallPositionHolder(val pageId: Int)
