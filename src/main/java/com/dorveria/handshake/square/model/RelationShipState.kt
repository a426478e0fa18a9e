/*
 * Pairs a feedback detail with a mutable checked flag, which starts unchecked.
 */
package com.dorveria.handshake.square.model

import com.dorveria.handshake.model5.FeedbackDetail

data class RelationShipState(
        var checkState: Boolean = false,
        var relationship: FeedbackDetail? = null
)
