/*
 * Role checks on MaskedBallUser: "admin" passes both checks, "audience" only the second.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.dorveria.handshake.model5.MaskedBallUser

val MaskedBallUser.isOwner: Boolean
    get() = role == "admin"

val MaskedBallUser.isOwnerOrAudience: Boolean
    get() = role == "admin" || role == "audience"
