/*
 * Open base holder for nullable participant summaries, which can be reassigned, and fixed board
 * relations; both default to null.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.feature.maskedball.model.ChatSummary
import com.dorveria.handshake.model4.ChatRelation

open class MaskedBallBundle(
       var participants :List<ChatSummary>?=null,
       val boardItems : List<ChatRelation>? =null
) {
}
