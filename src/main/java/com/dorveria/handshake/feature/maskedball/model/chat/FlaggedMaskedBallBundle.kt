/*
 * Extends MaskedBallBundle with a read-only flag that defaults to false, passing participants and
 * board items straight to the parent.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.feature.maskedball.model.ChatSummary
import com.dorveria.handshake.model4.ChatRelation

class FlaggedMaskedBallBundle(

         val flag:Boolean=false,
        participants :List<ChatSummary>?=null,
        boardItems: List<ChatRelation>?=null
) : MaskedBallBundle(participants, boardItems){

}
