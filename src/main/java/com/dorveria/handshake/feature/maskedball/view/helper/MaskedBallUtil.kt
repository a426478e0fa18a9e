package com.dorveria.handshake.feature.maskedball.view.helper

/**
 * Masked ball util.
 */
object MaskedBallUtil
