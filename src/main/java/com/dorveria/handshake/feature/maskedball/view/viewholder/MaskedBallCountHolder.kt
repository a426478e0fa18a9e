package com.dorveria.handshake.feature.maskedball.view.viewholder

/**
 * Wraps a bare count so it can be passed as a typed value.
 */
class MaskedBallCountHolder(val count: Int) {
    /** The batch-delete row sends its page's hash id as the count. */
    val hashId: Int get() = count
}
