/*
 * Role tag plus name; each flag matches one literal tag, so an unrecognized tag makes all three
 * false.
 */
package com.dorveria.handshake.feature.maskedball.model

class RoleUser(private val role: String, val displayName: String?) {

    val isCaptain: Boolean
        get() = role == "captain"

    val isMember: Boolean
        get() = role == "member"

    val isCrowd: Boolean
        get() = role == "crowd"

}
