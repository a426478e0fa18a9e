/*
 * Parsed invitation, valid only for three known types with a non-empty code.
 */
package com.dorveria.handshake.invitation

data class InvitationCode(var type: String? = null, var code: String? = null) {
    fun isValid() = (type == "topic_apply" || type == "join_room" || type == "listening") && !code.isNullOrEmpty()
}
