package com.dorveria.handshake.feature.maskedball.view.viewholder

/**
 * Wraps a bare list position so it can be passed as a typed value.
 */
class MaskedBallPositionHolder(val position: Int)
